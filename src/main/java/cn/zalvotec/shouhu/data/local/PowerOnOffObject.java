/*
 * Plain fields of the SMS gateway request body for remote power on or off, listing target ICCIDs.
 */
package cn.zalvotec.shouhu.data.local;

/**
 * 短信网关远程开关机的请求体
 */
public class PowerOnOffObject {
    public String AppId;
    public String Nonce;
    public String Client;
    public String[] Iccids;
    public String Content;
    public String Sender;
    public String Sign;
}
