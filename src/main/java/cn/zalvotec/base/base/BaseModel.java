package cn.zalvotec.base.base;

/**
 * 服务器返回的统一格式 {Code, Message, Data}，Code == 1 表示成功
 */
public class BaseModel<T> {
    public int Code;
    public String Message;
    public T Data;
}
