/*
 * Custom view that draws a network diagnosis diagram: a polyline runs from a device icon up across
 * router and broadband export icons and down to an endpoint icon, with delay labels and an
 * animated spot. onSizeChanged calls layout, which rebuilds the node, segment, icon and label
 * lists from the view size, and onDraw paints them in a fixed order. The DiagnosisResultListener
 * setters store delay text and push it into the current labels. layout copies the stored text into
 * its new labels, so results survive a resize. A ValueAnimator drives progress from 0 to 1, and
 * pointAlongSegments turns it into a position along the segments while available is true.
 */
package cn.valnetia.gamemaster.ui.view.detectInternet;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.bumptech.glide.Glide;
import com.brisario.viewcommon.utils.BitmapUtils;
import com.brisario.viewcommon.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class WifiDiagnosisView extends View implements DiagnosisResultListener {
    /**
     * Length of one pass of the spot along the path, in milliseconds. The animator restarts after
     * each pass, so the spot loops every 5000 ms.
     */
    public static final int ANIMATION_DURATION = 5 * 1000;
    /**
     * Vertical gap in pixels between the terminal node and the endpoint icon. layout raises the
     * terminal node by this amount and pushes the icon down by it, so the line ends that far above
     * the icon. Because it is static, a change affects every instance on its next layout.
     */
    protected static float bottomMargin = 10f;
    //节点文字标签与图标之间的默认纵向间距
    private static final int DEFAULT_LABEL_GAP = 35;

    /**
     * Delay result labels for the first segment and for the stretch between router and broadband
     * export. layout replaces them on every call and places them according to showPlaceholder.
     */
    private TextLabel routerLabel;
    private TextLabel broadbandLabel;
    //底部标签
    protected TextLabel networkLabel;
    /**
     * Scaled endpoint image from setEndpointImage, before rounding. layout falls back to it, or to
     * the loading icon, only while endpointBitmap is still null.
     */
    private Bitmap sourceBitmap;
    /**
     * Rounded endpoint image drawn by endpointIcon. Once it is set, later layouts reuse it instead
     * of rounding the source again.
     */
    private Bitmap endpointBitmap;
    /**
     * Single Glide target reused for every URL load and sized to the node icon. It is created in
     * initFromAttributes after nodeWidth is known.
     */
    private com.bumptech.glide.request.target.CustomTarget<Bitmap> glideTarget;
    //是否显示测速结果的占位符
    protected boolean showPlaceholder;
    //节点文字标签与图标之间的纵向间距
    protected int labelGap = DEFAULT_LABEL_GAP;

    //各个线段的宽度
    protected int strokeWidth;

    //角点坐标
    protected List<DiagramPoint> nodes;

    //图标坐标
    protected List<BitmapItem> icons;

    //标签坐标和内容
    protected List<TextLabel> labels;

    /**
     * Kept as fields so refreshIcons can swap their bitmaps when availability changes, without a
     * relayout. Both stay null until the first layout.
     */
    private BitmapItem routerIcon;
    private BitmapItem broadbandIcon;
    //移动小球的Bitmap
    private Bitmap movingSpotBitmap;
    /**
     * Endpoint icon that setEndpointBitmap updates in place. Before the first layout it is null,
     * and a new bitmap is only stored for layout to pick up.
     */
    private BitmapItem endpointIcon;

    //用于动画的所有角点坐标
    protected List<DiagramPoint> pathPoints;
    //根据相邻的两个角点，构成的片段
    protected List<LineSegment> segments;

    //路线总长度
    protected float totalLength;

    /**
     * Cached from getResources in initFromAttributes. initPaints and updateLineColor read it, so
     * initFromAttributes must run first.
     */
    private Resources resources;

    /**
     * Base line color read from resources. initPaints overwrites linePaint's color straight away
     * through updateLineColor, so this value mainly shows through valueTextPaint.
     */
    private int lineColor;
    private Paint linePaint;

    private int backgroundColor;
    private Paint backgroundPaint;

    /**
     * Created once in the constructor and never replaced; startAnimation and stopAnimation only
     * start or cancel it.
     */
    private ValueAnimator animator;

    /**
     * Red stroke paint passed to drawMovingSpot. It colors the fallback circle and is handed on to
     * drawPathBetween, where setGradientShader gives it a gradient shader that colors the trail.
     */
    private Paint alertPaint;

    private Paint textPaint;
    /**
     * Paint for delay values. Its text size also determines textWidth and textHeight through
     * getResultTextSize.
     */
    private Paint valueTextPaint;
    //标签的文字尺寸
    protected float textWidth;
    protected float textHeight;

    //动画进度
    protected float progress = 0;

    /**
     * Icon size in pixels, 40 dp square. Node coordinates, icon offsets and bitmap scaling in
     * layout all depend on it.
     */
    protected float nodeWidth;
    protected float nodeHeight;

    /**
     * Side in pixels of the moving spot bitmap, 20 dp. drawMovingSpot subtracts half of it so the
     * bitmap is centered on the spot.
     */
    private float spotSize;

    /**
     * Colors at the tail and head of the trail; drawGradientLine blends between them according to
     * length along the trail.
     */
    private int gradientStartColor;
    private int gradientEndColor;

    //是否网络可通
    protected boolean available;

    //各项监测结果的文字
    private String routerDelayText;
    /**
     * Last delay texts from the result setters, null when there is no result to show. layout
     * copies them into its new labels.
     */
    private String broadbandExportText;
    protected String networkDelayText;

    /**
     * Code-only constructor. Passing null attributes leaves showPlaceholder false and labelGap at
     * its default.
     */
    public WifiDiagnosisView(Context context) {
        this(context, null);

    }

    /**
     * Init order matters: initFromAttributes sets resources, colors and node size, which
     * initPaints reads. initAnimator runs last and hooks up the update listener.
     */
    public WifiDiagnosisView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        //读取属性
        initFromAttributes(context, attrs);
        //初始化图形
        initPaints();

        //初始化动画对象
        initAnimator();
    }

    /**
     * Lines take one color while the network is available and another when it is not. Does nothing
     * before initPaints has created linePaint.
     */
    private void updateLineColor() {
        if (linePaint != null) {
            linePaint.setColor(resources.getColor(available ? R.color.color_5BD1FF : R.color.color_3D67C6));
        }
    }

    /**
     * Draws the spot at the current progress plus a trail from a point 0.2 progress behind it up
     * to the spot.
     */
    private void drawMovingSpot(Canvas canvas, Paint paint) {
        if (canvas == null || paint == null) {
            return;
        }

        // Nothing to draw before layout has filled pathPoints.
        if (pathPoints == null || pathPoints.isEmpty()) {
            return;
        }

        //小球当前位置
        DiagramPoint leadPoint = pointAlongSegments(segments, totalLength, progress);
        //尾迹起点，落后小球0.2的进度
        float tempProgress = progress - 0.2f;
        DiagramPoint tailPoint;
        // Example: at progress 0.1 the offset is -0.1, so the trail starts at the first path
        // point. At progress 0.5 it starts where progress 0.3 lands.
        if (tempProgress < 0) {
            tailPoint = pathPoints.get(0);
        } else {
            tailPoint = pointAlongSegments(segments, totalLength, tempProgress);
        }

        // A null lead point means pointAlongSegments found no position; in that case neither the
        // spot nor the trail is drawn.
        if (leadPoint != null) {
            // Without the spot bitmap, a circle of radius 4 pixels is drawn instead. The bitmap is
            // offset by half its size so it is centered on the point.
            if (movingSpotBitmap == null)
                //绘制移动的点
                canvas.drawCircle(leadPoint.getX(), leadPoint.getY(), 4, paint);
            else
                canvas.drawBitmap(movingSpotBitmap, leadPoint.getX() - spotSize / 2, leadPoint.getY() - spotSize / 2, linePaint);

            if (tailPoint != null) {
                drawPathBetween(canvas, paint, pathPoints, tailPoint, leadPoint);
            }
        }
    }

    /**
     * Runs when availability changes: recolors the lines and reloads the router and export icons
     * for the new state.
     */
    private void refresh() {
        updateLineColor();
        refreshIcons();
    }

    /**
     * Static helper the Glide target's callback calls to reach setEndpointBitmap on this view.
     */
    static void applyEndpointBitmap(WifiDiagnosisView view, Bitmap bitmap) {
        view.setEndpointBitmap(bitmap);
    }

    /**
     * Linear interpolation along one segment. A frac outside 0 to 1 returns null instead of
     * extrapolating. Example: segment (0,0) to (100,40) with frac 0.25 gives (25,10).
     */
    private DiagramPoint interpolateOnSegment(LineSegment segment, float frac) {
        if (segment == null || frac < 0 || frac > 1)
            return null;

        DiagramPoint s = segment.getStart();
        DiagramPoint e = segment.getEnd();
        float x = lerp(s.getX(), e.getX(), frac);
        float y = lerp(s.getY(), e.getY(), frac);

        return new DiagramPoint(x, y);
    }

    /**
     * 根据进度（0~1）获取沿线段路径的坐标，进度按路径长度线性分布
     *
     * @param timeProgress 动画进度
     * @return 当前的移动坐标
     */
    private DiagramPoint pointAlongSegments(List<LineSegment> segments, float total, float timeProgress) {
        // Walks the segments, adding up lengths until the target distance falls inside one, then
        // interpolates within that segment. Example: lengths 100, 200 and 100 (total 400) at
        // progress 0.5 give target 200. The first segment ends at 100 and the second at 300, so
        // frac = (200 - 100) / 200 = 0.5, the midpoint of the second segment.
        if (segments == null || segments.isEmpty() || total < 0 || timeProgress < 0 || timeProgress > 1)
            return null;

        //目标距离，是总距离的百分比
        float target = total * timeProgress;
        float traveled = 0;
        LineSegment targetSegment = null;

        for (LineSegment segment : segments) {
            if (target <= traveled + segment.getLength()) {
                //目标线段找到
                targetSegment = segment;
                break;
            }
            traveled += segment.getLength();
        }

        // No segment is found if the target exceeds the summed lengths. A zero-length segment
        // returns null, which avoids dividing by zero.
        if (targetSegment == null || targetSegment.getLength() <= 0) {
            return null;
        }

        float frac = (target - traveled) / targetSegment.getLength();
        return interpolateOnSegment(targetSegment, frac);
    }

    /**
     * 创建加载端点图标用的Glide Target
     */
    private com.bumptech.glide.request.target.CustomTarget<Bitmap> createBitmapTarget() {
        // The target size equals the icon size, so Glide delivers a bitmap fitted to the node.
        // Rounding and applying happen in the callback, which swaps the endpoint image in place.
        return new com.bumptech.glide.request.target.CustomTarget<Bitmap>((int) nodeWidth, (int) nodeHeight) {
            @Override
            public void onResourceReady(@androidx.annotation.NonNull Bitmap bitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                Bitmap resultBitmap = BitmapUtils.roundCorners(bitmap, 30f);
                applyEndpointBitmap(WifiDiagnosisView.this, resultBitmap);
            }

            // Nothing is released here, so the endpoint keeps showing the last delivered bitmap.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        };
    }

    /**
     * 绘制从start坐标到end的颜色渐变线段，途经两者之间的角点
     */
    private void drawPathBetween(Canvas canvas, Paint paint, List<DiagramPoint> pathPoints, DiagramPoint start, DiagramPoint end) {
        // Builds the trail as start, then every path point strictly between start and end in x,
        // then end. Selecting by x only matches path order while x grows along the path, as it
        // does for layout's left-to-right points.
        if (canvas == null || paint == null || pathPoints == null || pathPoints.isEmpty() || start == null || end == null) {
            return;
        }

        //找出start与end之间的角点
        List<DiagramPoint> pathToTail = new ArrayList<>();
        pathToTail.add(start);
        for (DiagramPoint p : pathPoints) {
            float x = p.getX();
            if (x > start.getX() && x < end.getX()) {
                pathToTail.add(p);
            }
        }

        //结尾坐标
        pathToTail.add(end);
        //按路径长度计算颜色渐变并绘制
        drawGradientLine(canvas, paint, pathToTail);
    }

    /**
     * 绘制所有图标
     */
    private static void drawIcons(@androidx.annotation.NonNull Canvas canvas, @NonNull Paint paint, List<BitmapItem> icons) {
        // Icons are drawn in list order, so later icons paint over earlier ones.
        if (icons != null && !icons.isEmpty()) {
            for (BitmapItem item : icons) {
                item.draw(canvas, paint);
            }
        }
    }

    /**
     * Node name labels are drawn without a background box.
     */
    private void drawLabels(@androidx.annotation.NonNull Canvas canvas, @NonNull Paint paint, List<TextLabel> labels) {
        if (labels != null && !labels.isEmpty()) {
            for (TextLabel label : labels) {
                drawLabel(canvas, paint, label, false);
            }
        }
    }

    /**
     * 为线段设置从起点到终点的线性渐变
     *
     * @param startColor 起始点的颜色
     * @param endColor   终点的颜色
     */
    private void setGradientShader(Paint paint, DiagramPoint start, DiagramPoint end, int startColor, int endColor) {
        // The gradient runs along the segment's own axis; null positions spread the two colors
        // evenly from start to end, and MIRROR decides the color beyond the endpoints.
        if (paint == null || start == null || end == null)
            return;

        //针对给定的渐变点，渐变色颜色渐变实现
        int[] color = {startColor, endColor};
        LinearGradient shader = new LinearGradient(start.getX(), start.getY(), end.getX(), end.getY(), color, null,
                Shader.TileMode.MIRROR);
        paint.setShader(shader);
    }

    /**
     * 将折线合并为一条Path绘制
     */
    private static void drawPolylinePath(@androidx.annotation.NonNull Canvas canvas, @androidx.annotation.NonNull Paint paint, List<DiagramPoint> polyline) {
        // The whole polyline becomes one Path, so corners join as a single stroke rather than as
        // separate lines. Fewer than two points draw nothing.
        if (polyline == null || polyline.size() < 2)
            return;

        Path path = new Path();
        int size = polyline.size();
        DiagramPoint mark = polyline.get(0);
        float targetX = mark.getX();
        float targetY = mark.getY();
        path.moveTo(targetX, targetY);
        for (int i = 1; i < size; i++) {
            mark = polyline.get(i);
            path.lineTo(mark.getX(), mark.getY());
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Draws each segment with its own gradient. Each vertex gets its color from cumulative length
     * over the whole trail, so the color runs smoothly across corners. Example: segment lengths 30
     * and 90 (total 120) give the middle vertex the color at 0.25 and the last vertex the color at
     * 1.0.
     */
    private void drawGradientLine(@androidx.annotation.NonNull Canvas canvas, @androidx.annotation.NonNull Paint paint, List<DiagramPoint> pointsPath) {
        if (pointsPath == null || pointsPath.size() < 2)
            return;

        Path path = new Path();
        int size = pointsPath.size();
        //记录当前路径的线段始终点
        DiagramPoint segmentStart = pointsPath.get(0);
        path.moveTo(segmentStart.getX(), segmentStart.getY());
        //当前点颜色，它是动态改变的，先记录起始点颜色，循环内刷新颜色
        int startColor = gradientStartColor;
        //线段终点颜色，循环内按进度更新
        int endColor = gradientEndColor;
        // Shadows the field; here it is the length of this trail only.
        float totalLength = pathLength(pointsPath);
        float lengthTraverse = 0;
        for (int i = 1; i < size; i++) {
            DiagramPoint segmentEnd = pointsPath.get(i);
            lengthTraverse += new LineSegment(segmentStart, segmentEnd).getLength();
            //计算该线段终点的颜色
            if (totalLength > 0) {
                float progress = lengthTraverse / totalLength;
                endColor = interpolateColor(progress);
            }

            //设置颜色渐变
            setGradientShader(paint, segmentStart, segmentEnd, startColor, endColor);
            //绘制该线段
            canvas.drawLine(segmentStart.getX(), segmentStart.getY(), segmentEnd.getX(), segmentEnd.getY(), paint);

            //准备下一线段
            segmentStart = segmentEnd;
            // Carrying the end color forward keeps adjacent segments matched at their shared
            // vertex.
            startColor = endColor;
        }
    }

    /**
     * 计算路径当前进度的颜色
     */
    private int interpolateColor(float progress) {
        // Passes progress, 0 at the tail and 1 at the spot, to UiUtils.blendColors together with
        // the two gradient colors.
        return UiUtils.blendColors(gradientStartColor, gradientEndColor, 1f, progress);
    }

    /**
     * Linear interpolation: f of 0 gives a, f of 1 gives b, and 0.5 gives the midpoint.
     */
    private float lerp(float a, float b, float f) {
        return a + (b - a) * f;
    }

    /**
     * Result labels get a background box, which masks the line under the text, only when
     * showPlaceholder is false.
     */
    protected void drawResultLabels(@androidx.annotation.NonNull Canvas canvas, @androidx.annotation.NonNull Paint paint) {
        //添加可靠性检测结果
        drawLabel(canvas, paint, routerLabel, !showPlaceholder);
        drawLabel(canvas, paint, broadbandLabel, !showPlaceholder);
        drawLabel(canvas, paint, networkLabel, !showPlaceholder);
    }

    /**
     * The box spans textWidth, measured from 999ms, centered on the label's x. It reaches from
     * textHeight plus 5 pixels above the baseline to 5 pixels below it. Text is drawn centered on
     * x because the paints align to center. Labels with null or empty text draw nothing.
     */
    protected void drawLabel(@androidx.annotation.NonNull Canvas canvas, @androidx.annotation.NonNull Paint paint, TextLabel label, boolean withBackground) {
        if (label == null) {
            return;
        }

        String text = label.getText();
        DiagramPoint point = label.getPosition();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        //计算文本背景的矩形区域
        if (withBackground) {
            Rect backgroundRect = new Rect((int) (point.getX() - textWidth / 2), (int) (point.getY() - textHeight - 5), (int) (point.getX() + textWidth / 2), (int) (point.getY() + 5)); // 背景矩形
            canvas.drawRect(backgroundRect, backgroundPaint);
        }
        canvas.drawText(text, point.getX(), point.getY(), paint);
    }

    /**
     * Every node bitmap is requested at the icon size, so layout and updateIcon get images that
     * fit their slots.
     */
    protected Bitmap loadScaledBitmap(Resources resources, int resId) {
        return BitmapUtils.loadScaledBitmap(resources, resId, (int) nodeWidth, (int) nodeHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);
        //绘制探测路径
        drawPolylinePath(canvas, linePaint, nodes);
        //绘制目标标签
        drawLabels(canvas, textPaint, labels);
        //绘制测速结果
        drawResultLabels(canvas, valueTextPaint);
        //绘制动态移动的点路径，使用警报画笔
        if (available && isAnimating())
            drawMovingSpot(canvas, alertPaint);
        //绘制目标图标
        drawIcons(canvas, linePaint, icons);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layout(getResources(), w, h);
    }

    /**
     * 计算当前路径的总长度，根据传入路径，返回路径长度
     *
     * @param polyline 多边形点集合，例如路线、多边形等点的集合，包括首端 [x1,x2,...,xN]
     * @return 路径长度
     */
    public float pathLength(List<DiagramPoint> polyline) {
        // Sums the straight distances between consecutive points; fewer than two points give 0.
        // Example: (0,0), (3,4), (3,10) gives 5 + 6 = 11.
        if (polyline == null || polyline.size() < 2)
            return 0;

        float distance = 0;
        int size = polyline.size();
        DiagramPoint segmentStart = polyline.get(0);
        DiagramPoint segmentEnd;
        for (int i = 1; i < size; i++) {
            segmentEnd = polyline.get(i);
            LineSegment segment = new LineSegment(segmentStart, segmentEnd);
            distance += segment.getLength();
            segmentStart = segmentEnd;
        }

        return distance;
    }

    /**
     * 是否网络可用，结果代表是否应该显示动画，同时影响图标的显示和线条的显示
     */
    public void setAvailable(boolean available) {
        // Only a real change recolors the lines, reloads the icons and redraws. The animator is
        // neither started nor stopped here: onDraw just hides the spot while unavailable, and
        // startAnimation refuses to start.
        if (this.available != available) {
            this.available = available;
            refresh();
            invalidate();
        }
    }

    @Override
    public void setRouterDelayResult(int delay) {
        // Stores the text so the next layout reuses it.
        routerDelayText = setResult(routerLabel, delay);
    }

    @Override
    public void setBroadbandExportResult(int delay) {
        broadbandExportText = setResult(broadbandLabel, delay);
    }

    @Override
    public void setNetworkDelayResult(int delay) {
        networkDelayText = setResult(networkLabel, delay);
    }

    /**
     * This view has no base station label, so the value is ignored.
     */
    @Override
    public void setBaseStationDelayResult(int delay) {

    }

    //设置延迟结果
    protected String setResult(TextLabel label, int delay) {
        // A negative delay means no result. With placeholders the label shows --; otherwise its
        // text is cleared and null is returned. Example: 42 gives 42ms, and -1 gives -- or null.
        // With a null label the text is still returned, but nothing is redrawn.
        String text;
        if (delay < 0) {
            text = showPlaceholder ? "--" : "";
        } else {
            text = delay + "ms";
        }

        if (label != null) {
            if (TextUtils.isEmpty(text)) {
                label.setText(null);
                invalidate();
                return null;
            }

            //重新布局
            label.setText(text);
            invalidate();
        }

        return text;
    }

    /**
     * 布局内部组件的位置，主要是角点、线段、图标和标签
     *
     * @param w 布局宽度
     * @param h 布局高度
     */
    protected void layout(Resources resources, float w, float h) {
        // Rebuilds every list from scratch, so it must run with the view size before drawing.
        // Icons and labels from an earlier call are dropped.
        nodes = new ArrayList<>();
        pathPoints = new ArrayList<>();
        segments = new ArrayList<>();
        icons = new ArrayList<>();
        labels = new ArrayList<>();

        //线段的总长度，用于计算动画位置
        totalLength = 0;

        //计算各角点的坐标，方便后续连接
        DiagramPoint deviceNode = new DiagramPoint(nodeWidth / 2, h - nodeHeight);
        DiagramPoint exportNode = new DiagramPoint(w / 5, nodeHeight / 2);
        DiagramPoint routerLeft = new DiagramPoint(w / 3 - nodeWidth / 2, nodeHeight / 2);
        DiagramPoint routerRight = new DiagramPoint(w / 3 + nodeWidth / 2, nodeHeight / 2);
        DiagramPoint broadbandExportLeft = new DiagramPoint(2 * w / 3 - nodeWidth / 2, nodeHeight / 2);
        DiagramPoint broadbandExportRight = new DiagramPoint(2 * w / 3 + nodeWidth / 2, nodeHeight / 2);
        DiagramPoint NetworkNode = new DiagramPoint(4 * w / 5, nodeHeight / 2);
        DiagramPoint terminalNode = new DiagramPoint(w - nodeWidth / 2, h - nodeHeight - bottomMargin);

        nodes.add(deviceNode);
        nodes.add(exportNode);
        nodes.add(routerLeft);
        nodes.add(routerRight);
        nodes.add(broadbandExportLeft);
        nodes.add(broadbandExportRight);
        nodes.add(NetworkNode);
        nodes.add(terminalNode);

        //用于动画，动画时不需要很详细
        pathPoints.add(deviceNode);
        pathPoints.add(exportNode);
        pathPoints.add(NetworkNode);
        pathPoints.add(terminalNode);

        //补充从设备到出口的线段
        LineSegment segment1 = new LineSegment(deviceNode, exportNode);
        LineSegment segment2 = new LineSegment(exportNode, NetworkNode);
        LineSegment segment3 = new LineSegment(NetworkNode, terminalNode);
        segments.add(segment1);
        segments.add(segment2);
        segments.add(segment3);
        //计算线段总长度，用于做进度
        for (LineSegment segment : segments) {
            totalLength += segment.getLength();
        }

        //计算各项可靠性检测结果坐标
        DiagramPoint routerDelayPoint;
        DiagramPoint broadbandExportDelayPoint;
        DiagramPoint NetworkDelayPoint = null;
        //可靠性监测结果文本
        if (showPlaceholder) {
            routerDelayPoint = new DiagramPoint(((deviceNode.getX() + exportNode.getX()) - textWidth) / 2 - 10, (deviceNode.getY() + exportNode.getY()) / 2);
            broadbandExportDelayPoint = new DiagramPoint((routerRight.getX() + broadbandExportLeft.getX()) / 2, routerRight.getY() - strokeWidth - 10);
        } else {
            routerDelayPoint = new DiagramPoint((deviceNode.getX() + exportNode.getX()) / 2, (deviceNode.getY() + exportNode.getY()) / 2 + textHeight / 2);
            broadbandExportDelayPoint = new DiagramPoint((routerRight.getX() + broadbandExportLeft.getX()) / 2, routerRight.getY() + textHeight / 2);
            NetworkDelayPoint = new DiagramPoint((NetworkNode.getX() + terminalNode.getX()) / 2, (NetworkNode.getY() + terminalNode.getY()) / 2 + textHeight / 2);
        }

        //显示监测结果，或者设置数据占位符
        String routerReliabilityText = routerDelayText;
        String broadbandExportReliabilityText = broadbandExportText;
        String networkReliabilityText = networkDelayText;
        // The stored result text is carried into the new labels, and these assignments replace the
        // fields.
        routerLabel = new TextLabel(routerDelayPoint, routerReliabilityText);
        broadbandLabel = new TextLabel(broadbandExportDelayPoint, broadbandExportReliabilityText);
        if (NetworkDelayPoint != null) {
            networkLabel = new TextLabel(NetworkDelayPoint, networkReliabilityText);
        }

        //加载各个节点的图标
        int routerImageResId = R.drawable.net_diagnosis_router_icon;
        int broadbandExportImage = R.drawable.net_diagnosis_broadband_export_icon;
        Bitmap deviceBitmap = loadScaledBitmap(resources, R.drawable.net_diagnosis_phone_icon);
        Bitmap routerBitmap = loadScaledBitmap(resources, available ? routerImageResId : R.drawable.net_diagnosis_router_invalid_icon);
        Bitmap exportBitmap = loadScaledBitmap(resources, available ? broadbandExportImage : R.drawable.net_diagnosis_broadband_export_invalid_icon);

        //如果还没有传入端点图片，加载loading图标
        Bitmap tempEndpointBitmap = this.sourceBitmap;
        if (tempEndpointBitmap == null) {
            tempEndpointBitmap = loadScaledBitmap(resources, R.drawable.game_list_loading_icon);
        }
        //添加图标对象
        if (deviceBitmap != null) {
            // Icon positions are top-left corners. The device icon fills the bottom-left corner,
            // with the path starting at its top center. The router and export icons span from
            // their left to their right points across the top line.
            DiagramPoint deviceIconPoint = new DiagramPoint(0, deviceNode.getY());
            BitmapItem item = new BitmapItem(deviceIconPoint, deviceBitmap);
            icons.add(item);
        }

        if (routerBitmap != null) {
            DiagramPoint routerIconPoint = new DiagramPoint(routerLeft.getX(), 0);
            routerIcon = new BitmapItem(routerIconPoint, routerBitmap);
            icons.add(routerIcon);
        }

        if (exportBitmap != null) {
            DiagramPoint broadbandExportIconPoint = new DiagramPoint(broadbandExportLeft.getX(), 0);
            broadbandIcon = new BitmapItem(broadbandExportIconPoint, exportBitmap);
            icons.add(broadbandIcon);
        }

        // Rounding happens only while no endpoint image exists, so a later layout keeps any image
        // set by setEndpointImage or by the Glide target.
        if (tempEndpointBitmap != null && endpointBitmap == null) {
            endpointBitmap = BitmapUtils.roundCorners(tempEndpointBitmap, 30f);
        }

        if (endpointBitmap != null) {
            // Placed bottomMargin below the terminal node, so the icon's bottom meets the view's
            // bottom edge.
            DiagramPoint iconPoint = new DiagramPoint(terminalNode.getX() - nodeWidth / 2, terminalNode.getY() + bottomMargin);
            endpointIcon = new BitmapItem(iconPoint, endpointBitmap);
            icons.add(endpointIcon);
        }

        //添加文字标签
        DiagramPoint routerTextPoint = new DiagramPoint(routerLeft.getX() + nodeWidth / 2, routerLeft.getY() + nodeHeight / 2 + labelGap);
        TextLabel routerLabel = new TextLabel(routerTextPoint, resources.getString(R.string.game_speed_diagnosis_router_text));
        DiagramPoint exportTextPoint = new DiagramPoint(broadbandExportLeft.getX() + nodeWidth / 2, broadbandExportLeft.getY() + nodeHeight / 2 + labelGap);
        TextLabel exportLabel = new TextLabel(exportTextPoint, resources.getString(R.string.game_speed_diagnosis_broadband_export_text));
        labels.add(routerLabel);
        labels.add(exportLabel);
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    /**
     * Reloads both top-row icons for the current availability. Before the first layout the icons
     * are null and updateIcon skips them.
     */
    protected void refreshIcons() {
        //设置路由器图标
        updateIcon(routerIcon, R.drawable.net_diagnosis_router_icon, R.drawable.net_diagnosis_router_invalid_icon);
        //设置宽带出口图标
        updateIcon(broadbandIcon, R.drawable.net_diagnosis_broadband_export_icon, R.drawable.net_diagnosis_broadband_export_invalid_icon);
    }

    /**
     * If loading yields null, the old bitmap stays.
     */
    protected void updateIcon(BitmapItem icon, int valid, int invalid) {
        if (icon == null) return;

        Bitmap bitmap = loadScaledBitmap(resources, available ? valid : invalid);
        if (bitmap != null)
            //更换图标
            icon.setBitmap(bitmap);
    }

    /**
     * 初始化动画
     */
    private void initAnimator() {
        //每轮五秒，无限循环
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(ANIMATION_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        // Each frame stores the animated value in progress and invalidates, so onDraw moves the
        // spot. Because progress maps to distance, the linear interpolator keeps the spot's speed
        // constant along the path.
        animator.addUpdateListener(this::updateProgress);
    }

    private void initFromAttributes(Context context, @Nullable AttributeSet attrs) {
        // Without attributes, showPlaceholder stays false; from XML it defaults to true. labelGap
        // is read as an int in pixels.
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.WifiDiagnosisView);
            showPlaceholder = attributes.getBoolean(R.styleable.WifiDiagnosisView_diagnose, true);
            labelGap = attributes.getInt(R.styleable.WifiDiagnosisView_textHeight, DEFAULT_LABEL_GAP);
            attributes.recycle();
        }

        resources = getResources();
        lineColor = resources.getColor(R.color.color_5BD1FF);
        backgroundColor = resources.getColor(R.color.color_1B2842);
        gradientStartColor = resources.getColor(R.color.color_5DC4E0);
        gradientEndColor = resources.getColor(R.color.color_95FF19);
        // Sizes are converted from dp to pixels for this screen. The icon size must be known
        // before createBitmapTarget below, which sizes the Glide target from it.
        spotSize = DisplayUtil.dpToPx(getContext(), 20);
        movingSpotBitmap = BitmapUtils.loadScaledBitmap(resources, R.drawable.net_diagnosis_move_spot, (int) spotSize, (int) spotSize);
        //节点图标尺寸，宽高相同
        nodeWidth = DisplayUtil.dpToPx(getContext(), 40) * 1f;
        nodeHeight = nodeWidth;

        glideTarget = createBitmapTarget();
    }

    /**
     * Needs resources and lineColor from initFromAttributes. Lines are stroked 6 pixels wide, and
     * the text paints use 12 dp centered fill text, so label x positions are text centers.
     */
    private void initPaints() {
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        strokeWidth = 6;
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setAntiAlias(true);
        // Overwrites linePaint's color based on availability, which is false at construction.
        updateLineColor();

        //警报画笔
        alertPaint = new Paint();
        alertPaint.setColor(Color.RED);
        alertPaint.setStyle(Paint.Style.STROKE);
        alertPaint.setStrokeWidth(strokeWidth);
        alertPaint.setAntiAlias(true);

        float textSize = DisplayUtil.dpToPx(getContext(), 12);
        textPaint = new Paint();
        textPaint.setColor(resources.getColor(R.color.color_84858C));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(12f);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        valueTextPaint = new Paint();
        valueTextPaint.setColor(lineColor);
        valueTextPaint.setStyle(Paint.Style.FILL);
        valueTextPaint.setStrokeWidth(12f);
        valueTextPaint.setTextSize(textSize);
        valueTextPaint.setTextAlign(Paint.Align.CENTER);
        valueTextPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL); // 设置画笔样式为填充
        backgroundPaint.setAntiAlias(true);

        // Measured once from valueTextPaint after its text size is set; layout and drawLabel size
        // the result boxes from it.
        float[] textSizes = getResultTextSize();
        textWidth = textSizes[0];
        textHeight = textSizes[1];
    }

    private void updateProgress(ValueAnimator animation) {
        progress = (float) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * Null bitmaps are ignored, so a failed load keeps the current image. Before layout creates
     * endpointIcon, the bitmap is only stored, and layout uses it later.
     */
    private void setEndpointBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return;

        this.endpointBitmap = bitmap;
        if (endpointIcon != null) {
            endpointIcon.setBitmap(bitmap);
            invalidate();
        }
    }

    /**
     * 设置端点图片：先显示传入的bitmap，再通过url加载图片
     *
     * @param url 要访问的链接
     */
    public void setEndpointImage(String url, Bitmap bitmap) {
        // A passed bitmap shows at once, scaled and rounded, and is kept as sourceBitmap. A
        // non-empty URL then starts a Glide load whose result later replaces it through the
        // target. Any RuntimeException from starting the load is ignored, leaving the passed image
        // in place.
        Context context = getContext();
        if (context == null) return;

        //先显示传入的图片（缩放并圆角）
        if (bitmap != null) {
            sourceBitmap = BitmapUtils.scaleBitmap(bitmap, (int) nodeWidth, (int) nodeHeight);
            Bitmap resultBitmap = BitmapUtils.roundCorners(sourceBitmap, 30f);
            setEndpointBitmap(resultBitmap);
        }

        if (TextUtils.isEmpty(url) || glideTarget == null)
            return;

        try {
            Glide.with(context)
                    .asBitmap()
                    .load(url.trim())
                    .into(glideTarget);
        } catch (RuntimeException ignore) {
        }
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        // Starts only when the network is available and the animator is idle, so repeated calls
        // don't restart the loop.
        if (!available || animator == null || animator.isRunning())
            return;

        animator.start();
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        // Stops a running animation whether or not the network is still available.
        if (animator == null || !animator.isRunning())
            return;

        animator.cancel();
    }

    /**
     * Measures 999ms, the widest expected value text, so the result boxes are sized for
     * three-digit delays.
     */
    protected float[] getResultTextSize() {
        // 使用 Rect 来获取文本尺寸
        Rect bounds = new Rect();
        String widestText = "999ms"; // 最长的字符串
        valueTextPaint.getTextBounds(widestText, 0, widestText.length(), bounds);
        int textWidth = bounds.width();
        int textHeight = bounds.height();
        return new float[]{textWidth, textHeight};
    }
}
