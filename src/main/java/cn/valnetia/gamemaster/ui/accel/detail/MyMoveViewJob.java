/*
 * Centers a chart viewport on a value point and reuses job instances from a small object pool.
 * obtain takes a job from the pool and fills its fields. run converts the point to pixels, centers
 * the viewport and recycles the job. recycleJob clears its references before returning it, so no
 * caller may keep a job after it has run.
 */
package cn.valnetia.gamemaster.ui.accel.detail;

import android.view.View;

import com.github.mikephil.charting.jobs.ViewPortJob;
import com.github.mikephil.charting.utils.ObjectPool;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class MyMoveViewJob extends ViewPortJob {

    private  static ObjectPool<MyMoveViewJob> pool;

    static {
        // The pool starts with room for 2 and creates more through this null-filled prototype's
        // instantiate; setReplenishPercentage sets how much it refills when empty.
        pool = ObjectPool.create(2, new MyMoveViewJob(null, 0, 0, null, null));
        pool.setReplenishPercentage(0.5f);
    }


    public MyMoveViewJob(ViewPortHandler viewPortHandler,
                       float xValue, float yValue, Transformer trans, View view) {
        super(viewPortHandler, xValue, yValue, trans, view);
    }


    public static MyMoveViewJob obtain(ViewPortHandler viewPortHandler,
                                     float xValue, float yValue, Transformer trans, View view) {
        MyMoveViewJob result = pool.get();
        result.mViewPortHandler = viewPortHandler;
        result.xValue = xValue;
        result.yValue = yValue;
        result.mTrans = trans;
        result.view = view;
        return result;
    }

    public static void recycleJob(MyMoveViewJob job) {
        job.mViewPortHandler = null;
        job.mTrans = null;
        job.view = null;
        pool.recycle(job);
    }

    @Override
    protected ObjectPool.Poolable instantiate() {
        return new MyMoveViewJob(mViewPortHandler, xValue, yValue, mTrans, view);
    }

    @Override
    public void run() {

        pts[0] = xValue;
        pts[1] = yValue;

        mTrans.pointValuesToPixel(pts);

        mViewPortHandler.centerViewPort(pts, view);

        // Returning to the pool clears the handler, transformer and view, so nothing may hold this
        // job after run.
        recycleJob(this);
    }
}
