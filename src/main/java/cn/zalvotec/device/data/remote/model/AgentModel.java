/*
 * Gson fills this class directly, so its field names must match the reply's JSON keys exactly.
 */
package cn.zalvotec.device.data.remote.model;

/**
 * 代理商
 */
public class AgentModel {
    public int AgentID;
    public String AgentName;
}
