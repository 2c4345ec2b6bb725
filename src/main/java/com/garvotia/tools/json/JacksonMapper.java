/*
 * Converts between JSON text and Java objects with Jackson, and each call builds its own
 * ObjectMapper, so calls share no mapper state. The parsing methods print the stack trace and
 * return null on failure. Serialization leaves out null fields. The key lookup returns an empty
 * string when the input is blank, the key is absent or parsing fails.
 */
package com.garvotia.tools.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvotia.tools.encrypt.StringUtil;

import java.io.IOException;
import java.io.StringWriter;

public class JacksonMapper {


    public static <T> T json2Object(String jsonString, Class<T> clazz) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            return objectMapper.readValue(jsonString, clazz);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> String object2json(T object) {
        ObjectMapper objectMapper = new ObjectMapper();
        String jsonString = "";
        StringWriter sw = new StringWriter();
        JsonGenerator jg;
        try {
            // Null-valued fields are omitted, so an object with a=1 and b=null is written as
            // {"a":1}.
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            jg = new JsonFactory().createJsonGenerator(sw);
            objectMapper.writeValue(jg, object);
            jg.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The writer is read even after a failure, so the result can be empty or partial text but
        // never null.
        jsonString = sw.toString();
        return jsonString;
    }


    /**
     * Looks only at top-level fields: for {"code":200} and keyWord "code" this returns "200". A
     * JSON null value gives the text "null", and an object or array value gives "".
     */
    public static String getResultCode(String reJson, String keyWord) {
        String result = "";
        if (StringUtil.isBlank(reJson)) {
            return result;
        }
        ObjectMapper mapper = new ObjectMapper();
        JsonNode node = null;
        try {
            JsonNode root = mapper.readTree(reJson);
            node = root.get(keyWord);
            if (null != node) {
                result = node.asText();
            }
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Delegates unchanged, so it follows the same empty-string rules as the key lookup.
     */
    public static String getErrorInfoByKey(String reJson, String keyWord) {
       return getResultCode(reJson, keyWord);
    }


    public static<T> T json2BaseEneity(String json,Class<T>clazz,String typeClazz){
        ObjectMapper mapper = new ObjectMapper();
        try {
            // For clazz Wrapper.class and typeClazz "com.example.User" the target type is
            // Wrapper<User>. typeClazz must be a fully qualified name that this class's loader can
            // find.
            return mapper.readValue(json,mapper.getTypeFactory().constructParametricType(clazz,Class.forName(typeClazz)));
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }



}
