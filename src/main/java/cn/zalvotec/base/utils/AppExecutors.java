/*
 * Empty class with only a no-argument constructor and no fields.
 */
package cn.zalvotec.base.utils;

/**
 * 仓库层的线程池集合。目前代码只创建它，还没有用到其中的线程池。
 */
public class AppExecutors {

    public AppExecutors() {
    }
}
