/*
 * Stores, reads and deletes files under the KS_ROOT_DIR folder, which sits on external storage
 * when it is mounted and in the data directory otherwise. Writers (createKsFile, saveFile,
 * saveImage) create that folder through createSubDirectory first, while readers (loadFile,
 * isFileExist) only build the path with getKsRootDirectory. getBitmapFromLocal combines them into
 * a disk cache for images: it derives a file name from the URL, loads that file if present, and
 * otherwise downloads through HttpUtil, saves a JPEG and renames it to the derived name.
 */
package com.garvotia.tools.file;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.garvotia.tools.encrypt.StringUtil;
import com.garvotia.tools.http.HttpUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * <p/>
 * FileUtils 用于sd卡上的创建文件、保存文件、读取文件、判断文件是否存在。
 * <p/>
 */
public class FileUtils {

    /**
     * Joined to a parent path by plain string concatenation, so the leading slash is what
     * separates it from the parent directory.
     */
    public static final String KS_ROOT_DIR = "/kssdkdata";

    public static boolean isfinished = false;

    /**
     * 删除制定的文件或目录
     *
     * @param sPath 要删除的文件或目录
     * @return 删除成功返回true, 否则返回false
     */
    public static boolean deleteFile(String sPath) {
        // A null or blank path counts as nothing to delete and reports success.
        if (StringUtil.isBlank(sPath)) {
            return true;
        }
        boolean flag = false;
        File file = new File(sPath);

        // 文件不存在时视为已删除
        if (!file.exists()) {
            return true;
        }

        // The result reflects only the delete of sPath itself; a child that cannot be removed
        // leaves the directory non-empty, so the final directory delete then returns false.
        if (file.isFile()) {
            flag = file.delete();
        } else if (file.isDirectory()) {

            // 如果是目录，则先删除目录下所有文件
            // 遍历删除目录中的所有文件
            File[] files = file.listFiles();
            for (File file2 : files) {
                if (file2.isFile()) {
                    file2.delete();
                } else if (file2.isDirectory()) {
                    // Recurses depth-first so each subdirectory is emptied before its own delete
                    // is attempted.
                    deleteFile(file2.getAbsolutePath());
                }
            }
            // 删除空目录
            flag = file.delete();
        }
        return flag;

    }

    /**
     * 判断sd卡是否存在
     *
     * @return true表示sd卡存在，否则表示不存在
     */
    public static boolean hasSdCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取文件夹，不存在时创建
     *
     * @param parent 父目录
     * @param sub    当前目录
     * @return 目录句柄
     */
    public static File createSubDirectory(File parent, String sub) {
        // Concatenates instead of using new File(parent, sub), so sub must start with a separator:
        // "/sdcard" + "/kssdkdata" gives "/sdcard/kssdkdata". mkdir creates only this last level,
        // so the parent must already exist.
        File dir = new File(parent.getPath() + sub);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * 此函数返回sd卡目录路径，无sd卡时返回DATA目录路径
     *
     * @return File 返回的目录路径
     */
    public static File getDirectory() {
        File dir;
        // Only the MEDIA_MOUNTED state counts as usable external storage.
        if (hasSdCard()) { // 判断sd卡存在
            dir = Environment.getExternalStorageDirectory();
        } else {
            dir = Environment.getDataDirectory();
        }
        return dir;
    }

    /**
     * 创建文件
     *
     * @param name 文件名
     * @return File 文件句柄
     */
    public static File createKsFile(String name) {
        File dataDir = getDirectory();
        File rootDir = createSubDirectory(dataDir, KS_ROOT_DIR);
        // Only the root folder is created here; the file itself is not created on disk.
        return new File(rootDir, name);
    }

    /**
     * 函数返回/kssdkdata目录路径
     */
    public static String getKsRootDirectory() {
        // Gives the same path createKsFile uses, but does not create the folder.
        return getDirectory().getPath() + KS_ROOT_DIR;
    }

    /**
     * 保存文件
     *
     * @param filename 文件名
     * @param message  文件内容
     * @return 成功返回"T"，失败返回"F"
     */
    public static String saveFile(String filename, String message) {
        FileOutputStream fOut = null;
        // Holds "T" for success or "F" for failure; it starts as "T" and changes only in the catch
        // block.
        String url = "T";
        File dataDir = getDirectory();
        File rootDir = createSubDirectory(dataDir, KS_ROOT_DIR);
        File file = new File(rootDir, filename);

        try {
            // Opening the stream truncates any existing file with the same name, so the content is
            // replaced, not appended.
            fOut = new FileOutputStream(file);
            // getBytes uses the platform default charset, and loadFile reads through FileReader
            // with the same default, so text written here reads back consistently.
            fOut.write(message.getBytes());
        } catch (Exception e) {
            url = "F";
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return url;
    }

    /**
     * 读取文件
     *
     * @return 字符串
     */
    public static String loadFile(String filename) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder("");
        try {
            br = new BufferedReader(new FileReader(new File(getKsRootDirectory(), filename)));
            String line = null;
            while ((line = br.readLine()) != null) {
                // readLine strips line terminators and none are added back, so content "a\nb"
                // loads as "ab". A missing file ends up in the catch and gives "".
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * 判断文件是否存在
     *
     * @param filename 文件名
     * @return boolean true表示文件存在，否则表示文件不存在
     */
    public static boolean isFileExist(String filename) {
        boolean flag = false;
        if (filename != null) {
            File file = new File(getKsRootDirectory(), filename);
            if (file.exists()) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 去掉URL中的协议、主机部分及所有"/"，作为文件名。
     *
     * @return 处理后的文件名
     */
    public static String getFileNameFromUrl(String imgUrl) {
        if (StringUtil.isBlank(imgUrl)) {
            return "";
        }
        imgUrl = imgUrl.replace("//", "");
        int index = imgUrl.indexOf("/");
        // If no "/" remains, index is -1 and substring(0) keeps the whole string.
        imgUrl = imgUrl.substring(index + 1, imgUrl.length());
        imgUrl = imgUrl.replaceAll("/", "");
        return imgUrl;
    }

    /**
     * 获取本地图片，本地不存在时从服务器下载
     */
    public static Drawable getBitmapFromLocal(String url) {
        Drawable bitmapDrawable = null;
        String fileName = getFileNameFromUrl(url);
        File file = new File(getKsRootDirectory(), fileName);
        String filePath = file.getPath();
        // isFileExist resolves fileName against the same root, so it checks the same file held in
        // file.
        if (isFileExist(fileName)) {
            bitmapDrawable = BitmapDrawable.createFromPath(filePath);
        } else {
            HttpUtil httpUtil = HttpUtil.getInstance();
            Bitmap bitmap = httpUtil.getBitmapFromServer(url);
            if (bitmap != null) {
                String savedPath = saveImage(bitmap, 100);
                // 保存后的文件以时间戳命名，改为按URL得出的文件名以便下次命中
                if (savedPath != null) {
                    new File(savedPath).renameTo(file);
                }
                // Reads back from filePath instead of wrapping the bitmap, so the drawable comes
                // from the renamed cache file.
                bitmapDrawable = BitmapDrawable.createFromPath(filePath);
            }
        }
        return bitmapDrawable;
    }

    /**
     * 保存图片
     *
     * @param size 图片质量
     * @return 保存的文件路径
     */
    public static String saveImage(Bitmap bitmap, int size) {
        String filePath = null;
        ByteArrayOutputStream bos = null;
        try {
            File dataDir = getDirectory();
            File rootDir = createSubDirectory(dataDir, KS_ROOT_DIR);
            // Names the file after System.currentTimeMillis() with a .jpg suffix;
            // getBitmapFromLocal renames it afterwards.
            filePath = rootDir.getPath() + "/" + System.currentTimeMillis() + ".jpg";

            bos = new ByteArrayOutputStream();
            // size is the JPEG quality from 0 to 100; the image is encoded in memory before
            // anything touches the disk.
            bitmap.compress(Bitmap.CompressFormat.JPEG, size, bos);
            byte[] data = null;
            if ((data = bos.toByteArray()) != null) {
                FileOutputStream fos = new FileOutputStream(new File(filePath));
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
            }
        } catch (IOException e) {
            // Removes a partly written file; filePath is still returned afterwards, so a non-null
            // result does not prove the file exists.
            new File(filePath).delete();
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }


}
