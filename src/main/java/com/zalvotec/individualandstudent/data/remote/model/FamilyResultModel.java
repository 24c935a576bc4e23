/*
 * IsSuccess stays false unless a reply carried Code 1.
 */
package com.zalvotec.individualandstudent.data.remote.model;

/**
 * 保存家庭成员的结果
 */
public class FamilyResultModel {
    public boolean IsSuccess;
}
