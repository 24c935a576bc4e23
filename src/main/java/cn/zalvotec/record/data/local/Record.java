package cn.zalvotec.record.data.local;

/**
 * 设备的一条录音或指令状态。content 为 "recordItem" 时是录音，否则是状态码（数字字符串）
 */
public class Record {
    /** 记录 id，录音以它标记正在播放的一条 */
    public int FileId;
    /** "recordItem" 或状态码 */
    public String content;
    /** 创建时间 UTC "yyyy-MM-dd HH:mm:ss" */
    public String CreateTime;
    /** 指令名称，可为空 */
    public String Title;
    /** 录音文件地址 */
    public String FileUrl;
    /** 是否已播放 */
    public boolean isRead;
}
