/*
 * Animates a Google Maps marker along a polyline at constant ground speed. setPoints precomputes
 * cumulative distances. Each animator frame goes through moveTo, which turns the fraction into a
 * distance, finds the segment holding it, interpolates the position and turns the marker along
 * that segment. mFraction is the shared state that lets a stopped run resume, and setPoints resets
 * it to zero.
 */
package cn.zalvotec.mapbase.google;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * 让覆盖物沿一组点匀速移动，总时长为 setTotalDuration 给出的毫秒数；
 * 每一帧回调所在线段的序号（0 为第一段）和当前位置。stopMove 暂停，startSmoothMove 从暂停处继续。
 */
public class MovingPointOverlay {

    public interface MoveListener {
        void move(int index, LatLng latLng);
    }

    private final Marker mMarker;
    private final List<LatLng> mPoints = new ArrayList<>();
    /** 第 i 个点距起点的距离（米） */
    private double[] mDistances = new double[0];
    private long mTotalDuration;
    private boolean mRotate = true;
    private MoveListener mMoveListener;
    private ValueAnimator mAnimator;
    private float mFraction;

    /**
     * Only the marker is kept. The map view and context are not stored.
     */
    public MovingPointOverlay(MapView mapView, Marker marker, Context context) {
        mMarker = marker;
    }

    public void enableRotate(boolean rotate) {
        mRotate = rotate;
    }

    public void setPoints(List<LatLng> points) {
        // Stopping first prevents a running animation from reading the lists while they are
        // replaced.
        stopMove();
        mPoints.clear();
        mPoints.addAll(points);
        mFraction = 0;
        mDistances = new double[mPoints.size()];
        for (int i = 1; i < mPoints.size(); i++) {
            LatLng a = mPoints.get(i - 1), b = mPoints.get(i);
            // Flat approximation: the longitude difference is shrunk by the cosine of the mean
            // latitude, then 111195 converts degrees to metres. For example, 0.001° of longitude
            // at 60° latitude gives 0.0005 × 111195 ≈ 55.6 m.
            double dx = (b.longitude - a.longitude) * Math.cos(Math.toRadians((a.latitude + b.latitude) / 2));
            mDistances[i] = mDistances[i - 1] + Math.hypot(dx, b.latitude - a.latitude) * 111195;
        }
        if (!mPoints.isEmpty()) {
            mMarker.setPosition(mPoints.get(0));
        }
    }

    public void setTotalDuration(long millis) {
        mTotalDuration = millis;
    }

    public void setMoveListener(MoveListener listener) {
        mMoveListener = listener;
    }

    public void startSmoothMove() {
        // With fewer than two points there is nothing to animate, and a fraction of 1 means the
        // end was reached. Only setPoints rewinds it.
        if (mPoints.size() < 2 || mFraction >= 1) {
            return;
        }
        stopMove();
        mAnimator = ValueAnimator.ofFloat(mFraction, 1f);
        mAnimator.setInterpolator(new LinearInterpolator());
        // Uses only the remaining share of the time, so the speed stays the same. For example, a
        // total of 10000 ms paused at 0.3 resumes for 7000 ms.
        mAnimator.setDuration((long) (mTotalDuration * (1 - mFraction)));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (float) animation.getAnimatedValue();
                moveTo(mFraction);
            }
        });
        mAnimator.start();
    }

    private void moveTo(float fraction) {
        // If all points coincide the total is 0, every segment has length 0, t becomes 1 and the
        // marker sits on the last point.
        double total = mDistances[mDistances.length - 1];
        double distance = total * fraction;
        int index = 0;
        // Linear scan for the segment holding the distance. Stopping at size-2 keeps index+1 in
        // range. With distances [0,100,300] and a distance of 150, index stops at 1 and t = 50/200
        // = 0.25.
        while (index < mPoints.size() - 2 && mDistances[index + 1] <= distance) {
            index++;
        }
        LatLng a = mPoints.get(index), b = mPoints.get(index + 1);
        double length = mDistances[index + 1] - mDistances[index];
        double t = length == 0 ? 1 : Math.min(1, (distance - mDistances[index]) / length);
        LatLng position = new LatLng(a.latitude + (b.latitude - a.latitude) * t,
                a.longitude + (b.longitude - a.longitude) * t);
        mMarker.setPosition(position);
        // Heading is measured clockwise from north in raw degree space. Zero-length segments keep
        // the previous rotation.
        if (mRotate && length > 0) {
            mMarker.setRotation((float) Math.toDegrees(Math.atan2(b.longitude - a.longitude, b.latitude - a.latitude)));
        }
        if (mMoveListener != null) {
            // index is the segment number, which is also the index of the segment's first point.
            mMoveListener.move(index, position);
        }
    }

    public void stopMove() {
        if (mAnimator != null) {
            // Removing listeners before cancel means no late frame can move the marker after
            // stopping.
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /**
     * The marker stays on the map. With the point list empty, startSmoothMove returns at once
     * until setPoints is called again.
     */
    public void destroy() {
        stopMove();
        mMoveListener = null;
        mPoints.clear();
    }
}
