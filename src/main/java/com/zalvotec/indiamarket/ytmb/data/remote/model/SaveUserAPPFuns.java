/*
 * Body that saves a user's chosen functions; the order of FunIds is kept.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.model;

import java.util.List;

/**
 * 保存用户的常用功能：按顺序的功能 Id
 */
public class SaveUserAPPFuns {
    public int UserId;
    public List<Integer> FunIds;
}
