package com.xy.common.xysdk.data;

/**
 * 账号接口的返回数据
 */
public class EData {
    /** 用户 id */
    public String id;
    /** 登录令牌 */
    public String token;
    /** 账号 */
    public String account;
    /** 修改密码的凭证 (modifyPass 返回，modifyPassHandle 使用) */
    public String key;
}
