package com.cylalix.usb.util;

/**
 * USB事件消息的标记接口. 消息码: 1 发现设备, 2 已获权限, 3 权限被拒, 4 设备拔出, 6 插卡, 7 拔卡.
 */
public interface IUSBMsg {
}
