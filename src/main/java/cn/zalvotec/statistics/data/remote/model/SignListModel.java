/*
 * Reply shape for one page of vital sign rows: code, message and the rows.
 */
package cn.zalvotec.statistics.data.remote.model;

import java.util.List;

/**
 * 体征列表的一页
 */
public class SignListModel {
    public int Code;
    public String Message;
    public List<SignStatusModel> Data;
}
