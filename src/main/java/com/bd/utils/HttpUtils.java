package com.bd.utils;

/**
 * 推送广告的网络请求，与应用共用 httpPost (含 packet.host 设置)
 */
public class HttpUtils extends com.belvalix.packet.utils.HttpUtils {
}
