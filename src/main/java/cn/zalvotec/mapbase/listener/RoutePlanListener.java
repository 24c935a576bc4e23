package cn.zalvotec.mapbase.listener;

/**
 * 路线规划结果
 */
public interface RoutePlanListener {
}
