/*
 * Shows a zoomable image and lets the user select words from a word result drawn over it, or drag
 * free rectangles over the image in random mode. Each word becomes a WordRegion whose path is in
 * view coordinates, so the regions are rebuilt whenever scale or centre changes; for long images
 * this goes through a 100 ms debounce in RedrawHandler. Touch handling only records gesture state
 * in fields (touchPoint, moved, stroke points, selection rectangle) and requests a redraw. onDraw
 * then applies the selection by filling or toggling the region under touchPoint. A word's
 * selection lives in its paint style, and getWordsResults reads it back into a new result by
 * matching vertex fingerprints, while listeners hear of selection and rectangle changes.
 */
package com.obvalin.scanner.mvp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.obvalin.scanner.R;
import com.obvalin.scanner.mvp.model.GeneralResult;
import com.obvalin.scanner.mvp.model.GeneralResult.VertexesLocation;
import com.obvalin.scanner.mvp.model.GeneralResult.WordsResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class FreehandView extends SubsamplingScaleImageView implements View.OnTouchListener, SubsamplingScaleImageView.OnStateChangedListener {
    public static final String TAG = FreehandView.class.getSimpleName();
    /**
     * Reused on every draw to build the stroke without allocating; onDraw writes mapped view
     * coordinates into currentPoint and previousPoint.
     */
    public final Path freehandPath = new Path();
    public final PointF currentPoint = new PointF();
    /**
     * View coordinates of the current single-finger gesture; both are null when no such gesture is
     * in progress, and stroke recording only acts while downPoint is set.
     */
    public PointF downPoint, lastTouchPoint;
    public PointF previousPoint = new PointF();
    /**
     * densityDpi / 30, e.g. 480 dpi gives 16 px; it is the drawn stroke width and, doubled, the
     * minimum finger movement (32 px there) before a new point is recorded.
     */
    public int strokeWidth;
    /**
     * moved turns true once a drag passes the movement threshold; onDraw uses it to choose between
     * filling regions under the finger and toggling a tapped one. redrawPending hides word regions
     * while they are stale, and is cleared only by the handler message and by setGeneralResult
     * when the view is ready.
     */
    public boolean moved = false, redrawPending = false;
    public boolean waitingForLongPress;
    /**
     * Switches both touch handling and drawing from word selection to free rectangle regions.
     */
    public boolean randomMode = false;
    public Context context;
    /**
     * result is the last word result passed in; selectedResult is rebuilt by each call to
     * getWordsResults.
     */
    public GeneralResult result, selectedResult;
    /**
     * Vertex coordinates in the result are divided by this to get source image coordinates; e.g.
     * with 2, a vertex at (400, 600) maps to source (200, 300).
     */
    public float resizeScale;
    /**
     * Set in onReady; width and height are swapped for 90 and 270 degree orientations so they
     * describe the image as shown.
     */
    public int orientedWidth = 0, orientedHeight = 0, screenWidth = 0;
    public PointF regionTopLeft, regionBottomRight;
    /**
     * Pointer count of the latest touch event; onDraw only selects words and draws the stroke when
     * it is 1, so a pinch selects nothing.
     */
    public int pointerCount = 1;
    public Paint linePaint, borderPaint, fillPaint;
    /**
     * Replaced in init by a colour resource; shared by the stroke, the rectangle fill and selected
     * word regions.
     */
    public int selectionColor = Color.parseColor("#99488a62");
    /**
     * Stroke points in source coordinates, so the drawn path stays on the image when it is zoomed
     * or panned; the first entry is the down point, added together with the first accepted move.
     */
    public List<PointF> freehandPoints;
    /**
     * Committed rectangle selections in source coordinates; overlapping ones are merged into one
     * region.
     */
    public List<Region> randomRegions;
    /**
     * visibleRect is filled by visibleFileRect before touch points are tested against it;
     * selectionRect is the rectangle being dragged in random mode, in source coordinates.
     */
    public Rect visibleRect, selectionRect;
    public RectF tempRect;
    /**
     * Clears waitingForLongPress 150 ms after a down event unless movement or lifting cancels it
     * first.
     */
    public Runnable longPressTimeout = new Runnable() {
        @Override
        public void run() {
            if (waitingForLongPress) {
                waitingForLongPress = false;
            }
        }
    };
    public OnWordSelectedListener wordSelectedListener;
    public OnRandomTouchListener randomTouchListener;
    /**
     * Down and up positions in view pixels; a gesture that moves more than 100 px on either axis
     * is not treated as a tap.
     */
    public int downX = 0, downY = 0;
    public int upX = 0, upY = 0;
    /**
     * Point in view coordinates that onDraw tests against word regions; (-1, -1) stands for no
     * pending touch and is restored once a tap has been handled.
     */
    public PointF touchPoint;
    /**
     * One entry per word in result, in the same order, with paths in view coordinates for the
     * current scale and centre.
     */
    public ArrayList<WordRegion> wordRegions = new ArrayList<>();
    public boolean tapPending = false;
    /**
     * Ends the 300 ms window in which a second tap counts as a double tap, then redraws.
     */
    public Runnable singleTapTimeout = new Runnable() {
        @Override
        public void run() {
            if (tapPending) {
                tapPending = false;
                invalidateView();
            }
        }
    };

    public final RedrawHandler redrawHandler = new RedrawHandler(this);

    /**
     * Holds the view only through a weak reference, so a delayed message arriving after the view
     * is gone does nothing.
     */
    public static class RedrawHandler extends Handler {

        public final WeakReference<FreehandView> viewRef;


        public RedrawHandler(FreehandView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message message) {
            FreehandView view = viewRef.get();
            // 1001 is the delayed rebuild posted by onScaleChanged and onCenterChanged; clearing
            // redrawPending first lets onDraw show the rebuilt regions.
            if (view != null && message.what == 1001) {
                view.redrawPending = false;
                view.rebuildWordRegions();
            }
        }
    }

    public FreehandView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    /**
     * Convert dp to px
     */
    private int dpToPx(Context context, double dp) {
        // Rounds to nearest by adding 0.5 before truncating; e.g. 2 dp at density 3 gives (int)
        // 6.5 = 6, and at density 2.625 gives (int) 5.75 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * Handle touch on the image for single or double tap action
     */
    private void handleTap() {
        // A tap while the previous tap's 300 ms timeout is still pending counts as a double tap;
        // removing the timeout keeps it from later clearing tapPending and redrawing.
        if (tapPending) {
            //taps performed in quick succession
            onDoubleTap();
            tapPending = false;
            removeCallbacks(singleTapTimeout);
        } else {
            tapPending = true;
            postDelayed(singleTapTimeout, 300);
        }
    }

    /**
     * Euclidean distance in the result's own coordinates; together with the vertex sum it forms
     * the fingerprint that matches a word region back to its result entry.
     */
    private double distance(VertexesLocation point1, VertexesLocation point2) {
        return Math.sqrt((point1.getX() - point2.getX()) * (point1.getX() - point2.getX()) + (point1.getY() - point2.getY()) * (point1.getY() - point2.getY()));
    }

    /**
     * Called for the second of two quick taps; does nothing.
     */
    private void onDoubleTap() {
    }

    // 绘画矩形区域
    private void drawRegion(Canvas canvas, Region region, Paint paint) {
        // Each rectangle making up the region is mapped from source to view coordinates
        // separately, so a merged, non-rectangular region is drawn as its pieces.
        RegionIterator iter = new RegionIterator(region);
        Rect r = new Rect();
        while (iter.next(r)) {
            regionTopLeft = sourceToViewCoord(r.left, r.top);
            regionBottomRight = sourceToViewCoord(r.right, r.bottom);

            tempRect.set(regionTopLeft.x, regionTopLeft.y, regionBottomRight.x, regionBottomRight.y);
            canvas.drawRect(tempRect, paint);
        }
    }

    private int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Shared paints are created once here; each word gets its own paint from createBorderPaint so
     * that it can carry its own selection style.
     */
    private void init(Context context) {
        this.context = context;
        this.setOnTouchListener(this);
        this.setOnStateChangedListener(this);//状态变化监听

        strokeWidth = (int) (getResources().getDisplayMetrics().densityDpi / 30f);
        selectionColor = context.getResources().getColor(R.color.colorPrimary_trans_60);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setFilterBitmap(true);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setColor(selectionColor);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setFilterBitmap(true);
        fillPaint.setColor(selectionColor);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setFilterBitmap(true);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        // The 2 dp border in a lighter colour outlines only the rectangle currently being dragged
        // in random mode.
        borderPaint.setStrokeWidth(dpToPx(context, 2));
        borderPaint.setColor(context.getResources().getColor(R.color.colorPrimary_light));

        visibleRect = new Rect();
        touchPoint = new PointF(-1, -1);
        randomRegions = new ArrayList<>();
        selectionRect = new Rect();
        tempRect = new RectF();
    }

    /**
     * Integer division, so this is true only when height is at least three times width; e.g.
     * 1000x2999 gives 2 and is false, 1000x3000 gives 3 and is true. The zero check keeps the
     * division from throwing.
     */
    public static boolean isLongAspect(int width, int height) {
        return Math.min(width, height) != 0 && height / width > 2;
    }

    /**
     * Process the touch event in freehand mode
     */
    private boolean handleFreehandTouch(MotionEvent event) {
        // Returning false lets the library handle the event too (pan, zoom); returning true keeps
        // the image still while a stroke is drawn.
        pointerCount = event.getPointerCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a single-finger down starts a gesture; any other down clears downPoint, so
                // later moves record no stroke.
                if (event.getActionIndex() == 0 && pointerCount == 1) {
                    downPoint = new PointF(event.getX(), event.getY());
                    lastTouchPoint = new PointF(event.getX(), event.getY());
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    waitingForLongPress = true;
                    postDelayed(longPressTimeout, 150);
                    return false;
                } else {
                    downPoint = null;
                    lastTouchPoint = null;
                    return false;
                }
            case MotionEvent.ACTION_MOVE:
                // visibleFileRect gives file coordinates, which ignore orientation, so the source
                // point's x and y are swapped below for 90 and 270 degrees before the containment
                // test.
                visibleFileRect(visibleRect);
                PointF src = viewToSourceCoord(event.getX(), event.getY());
                PointF currentPoint = new PointF(src.x, src.y);
                PointF sPt = null;
                // The down point in source coordinates; it becomes the first stroke point.
                if (downPoint != null) {
                    sPt = new PointF(viewToSourceCoord(downPoint).x, viewToSourceCoord(downPoint).y);
                }
                if (pointerCount == 1 && downPoint != null) {
                    float dX = Math.abs(event.getX() - lastTouchPoint.x);
                    float dY = Math.abs(event.getY() - lastTouchPoint.y);
                    if ((dX >= strokeWidth * 2 || dY >= strokeWidth * 2) //check if minimum movement is achieved
                            && visibleRect.contains(Math.round(getOrientation() == ORIENTATION_90 || getOrientation() == ORIENTATION_270 ? currentPoint.y : currentPoint.x), Math.round(getOrientation() == ORIENTATION_90 || getOrientation() == ORIENTATION_270 ? currentPoint.x : currentPoint.y))) {
                        // Seeding with the down point makes the stroke start where the finger went
                        // down rather than at the first accepted move.
                        if (freehandPoints == null || freehandPoints.isEmpty()) {
                            freehandPoints = new ArrayList<>();
                            freehandPoints.add(sPt);
                        }
                        // touchPoint follows the finger so onDraw fills any word region under it.
                        touchPoint = sourceToViewCoord(currentPoint);
                        freehandPoints.add(currentPoint);
                        lastTouchPoint.x = event.getX();
                        lastTouchPoint.y = event.getY();
                        moved = true;
                    }
                    invalidate();
                    return true;
                } else if (pointerCount == 1){
                    upX = (int) event.getX();
                    upY = (int) event.getY();
                    if (Math.abs(upX - downX) > 100 || Math.abs(upY - downY) > 100) {
                        waitingForLongPress = false;
                        removeCallbacks(longPressTimeout);
                        return true;
                    }
                    return true;
                } else if (pointerCount > 1) {
                    waitingForLongPress = false;
                    removeCallbacks(longPressTimeout);
                    return false;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // Lifting always ends the stroke and drops its points; a short gesture, within 100
                // px on both axes, then becomes a tap at the lift point, which onDraw toggles
                // because moved is now false.
                touchPoint = new PointF(-1, -1);
                moved = false;
                lastTouchPoint = null;
                downPoint = null;
                if (freehandPoints != null) {
                    freehandPoints.clear();
                }
                invalidate();
                upX = (int) event.getX();
                upY = (int) event.getY();
                if (Math.abs(upX - downX) > 100 || Math.abs(upY - downY) > 100) {
                    waitingForLongPress = false;
                    removeCallbacks(longPressTimeout);
                    return false;
                } else {
                    // invalidate above only schedules a draw, so that draw still sees this
                    // touchPoint.
                    touchPoint = sourceToViewCoord(viewToSourceCoord(event.getX(), event.getY()));
                    waitingForLongPress = false;
                    removeCallbacks(longPressTimeout);
                    handleTap();//must call handle single tap
                    return false;
                }
        }
        return false;
    }

    /**
     * Process the touch event in random mode
     */
    private boolean handleRandomTouch(MotionEvent event) {
        // Indices of regions absorbed by others are collected first and removed after the loops,
        // so the loop indices stay valid.
        ArrayList<Integer> toDelete = new ArrayList<>();
        pointerCount = event.getPointerCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getActionIndex() == 0 && pointerCount == 1) {
                    // In random mode the visible area is read once per gesture, at the down event.
                    visibleFileRect(visibleRect);
                    downPoint = new PointF(event.getX(), event.getY());
                    lastTouchPoint = new PointF(event.getX(), event.getY());
                } else {
                    downPoint = null;
                    lastTouchPoint = null;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                PointF src = viewToSourceCoord(event.getX(), event.getY());
                PointF currentPoint = new PointF(src.x, src.y);
                PointF sPt = null;
                if (downPoint != null) {
                    sPt = new PointF(viewToSourceCoord(downPoint).x, viewToSourceCoord(downPoint).y);
                }

                if (pointerCount == 1 && downPoint != null) {
                    float dX = Math.abs(event.getX() - lastTouchPoint.x);
                    float dY = Math.abs(event.getY() - lastTouchPoint.y);
                    if ((dX >= strokeWidth * 2 || dY >= strokeWidth * 2) //check if minimum movement is achieved
                            && visibleRect.contains(Math.round(getOrientation() == ORIENTATION_90 || getOrientation() == ORIENTATION_270 ? currentPoint.y : currentPoint.x), Math.round(getOrientation() == ORIENTATION_90 || getOrientation() == ORIENTATION_270 ? currentPoint.x : currentPoint.y))) {

                        // Corners rounded to whole source pixels, since the selection rectangle
                        // holds ints.
                        Point d_point = new Point(Math.round(sPt.x), Math.round(sPt.y));
                        Point c_point = new Point(Math.round(currentPoint.x), Math.round(currentPoint.y));

                        lastTouchPoint.x = event.getX();
                        lastTouchPoint.y = event.getY();

                        // Orders the corners so the rectangle has left before right and top before
                        // bottom whichever way the finger moves; e.g. down (100, 200) and current
                        // (50, 300) give (50, 200, 100, 300).
                        if (c_point.x < d_point.x && c_point.y < d_point.y) {
                            selectionRect.set(c_point.x, c_point.y, d_point.x, d_point.y);
                        } else if (c_point.x < d_point.x && c_point.y > d_point.y) {
                            selectionRect.set(c_point.x, d_point.y, d_point.x, c_point.y);
                        } else if (c_point.x > d_point.x && c_point.y < d_point.y) {
                            selectionRect.set(d_point.x, c_point.y, c_point.x, d_point.y);
                        } else {
                            selectionRect.set(d_point.x, d_point.y, c_point.x, c_point.y);
                        }
                        moved = true;
                    }
                    invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // A plain tap in random mode, with no accepted move, adds nothing.
                if (moved) {
                    Rect rect = new Rect(selectionRect);
                    int size = randomRegions.size();
                    if (size != 0) {
                        boolean mergeable = true;
                        Region other;
                        for (int k = 0; k < size; k++) {
                            other = randomRegions.get(k);
                            // quickReject is true only when the region surely misses the
                            // rectangle, so false means a possible overlap; the new rectangle is
                            // unioned into the first such region and mergeable becomes false so it
                            // is not added again below.
                            if (!other.quickReject(rect)) {
                                other.op(rect, Region.Op.UNION);
                                mergeable = false;
                                break;
                            }
                        }
                        // Regions that may overlap each other are unioned into one, and the
                        // absorbed ones are queued for removal. Each pair is seen once, a queued
                        // region absorbs nothing, and removal runs from the highest index down.
                        Region current;
                        for (int i = 0; i < size; i++) {
                            if (toDelete.contains(i)) continue;
                            current = randomRegions.get(i);
                            for (int j = size - 1; j > i; j--) {
                                other = randomRegions.get(j);
                                if (!current.quickReject(other)) {
                                    current.op(other, Region.Op.UNION);
                                    toDelete.add(j);
                                }
                            }
                        }
                        // The TreeSet drops indices queued by more than one outer pass, and
                        // descending order keeps lower indices valid while removing; intValue()
                        // selects removal by index rather than by object.
                        for (Integer index : new TreeSet<>(toDelete).descendingSet()) {
                            randomRegions.remove(index.intValue());
                        }
                        toDelete.clear();
                        // Only a rectangle that touched no existing region is added as a new one.
                        if (mergeable) {
                            randomRegions.add(new Region(rect));
                        }
                    } else {
                        randomRegions.add(new Region(rect));
                    }
                    Log.d(TAG,"randomRegions size : " + randomRegions.size());
                    if (randomTouchListener != null) {
                        // The listener gets whether any region remains.
                        randomTouchListener.onRandomTouch(randomRegions.size() > 0);
                    }
                }
                moved = false;
                lastTouchPoint = null;
                downPoint = null;
                invalidate();
                return false;
        }
        return false;
    }

    public void invalidateView() {
        invalidate();
    }

    public boolean getRandomMode() {
        return randomMode;
    }

    /**
     * Returns, for each region, the four corners of its bounding box in source coordinates,
     * clockwise from top-left; a merged non-rectangular region is reduced to its bounds. Returns
     * null when there are no regions.
     */
    public Point[][] getRandomTouchPoints() {
        int size = randomRegions.size();
        if (size == 0) {
            return null;
        }
        Point[][] points = new Point[size][4];
        Rect rect;
        for (int i = 0; i < size; i++) {
            Point[] pts = new Point[4];
            rect = randomRegions.get(i).getBounds();
            pts[0] = new Point(Math.round(rect.left), Math.round(rect.top));
            pts[1] = new Point(Math.round(rect.right), Math.round(rect.top));
            pts[2] = new Point(Math.round(rect.right), Math.round(rect.bottom));
            pts[3] = new Point(Math.round(rect.left), Math.round(rect.bottom));
            points[i] = pts;
        }
        // A second pass replaces each corner with a copy and logs it.
        for (int i = 0; i < points.length; i++) {
            Point[] pts = points[i];
            for (int k = 0; k < pts.length; k++) {
                pts[k] = new Point(pts[k].x, pts[k].y);
                Log.d(TAG, "point[" + i + "] [" + k + "] = " + pts[k].toString());
            }
        }
        return points;
    }

    /**
     * Builds a new result holding the current result's direction, error code and log id plus the
     * words whose regions are filled, in region order. Each filled region is matched to the first
     * word with the same vertex sum and first-edge length, so words sharing both values resolve to
     * the first. Returns null when no result is set.
     */
    public GeneralResult getWordsResults() {
        if (result == null) {
            return null;
        }
        selectedResult = new GeneralResult();
        selectedResult.setDirection(result.getDirection());
        selectedResult.setError_code(result.getError_code());
        selectedResult.setLog_id(result.getLog_id());
        ArrayList<WordsResult> list = selectedResult.getWords_result();
        for (WordRegion wordRegion : wordRegions) {

            Paint paint = wordRegion.getPaint();
            int position = wordRegion.getPositionSum();
            double length = wordRegion.getEdgeLength();

            if (paint.getStyle() == Paint.Style.FILL) {

                for (WordsResult wordsResult : result.getWords_result()) {
                    // Same eight-coordinate sum as computed in createWordRegion.
                    int p = wordsResult.getVertexes_location().get(0).getX() + wordsResult.getVertexes_location().get(0).getY()
                            + wordsResult.getVertexes_location().get(1).getX() + wordsResult.getVertexes_location().get(1).getY()
                            + wordsResult.getVertexes_location().get(2).getX() + wordsResult.getVertexes_location().get(2).getY()
                            + wordsResult.getVertexes_location().get(3).getX() + wordsResult.getVertexes_location().get(3).getY();
                    double w = distance(wordsResult.getVertexes_location().get(0), wordsResult.getVertexes_location().get(1));
                    if (position == p && length == w) {
                        list.add(wordsResult);
                        break;
                    }
                }
            }
        }
        selectedResult.setWords_result(list);
        selectedResult.setWords_result_num(list.size());
        return selectedResult;
    }

    /**
     * Number of filled word regions; 0 when no result is set.
     */
    public int getWordsResultsRowNum() {
        if (result == null) {
            return 0;
        }
        int rowNum = 0;
        for (WordRegion wordRegion : wordRegions) {
            Paint paint = wordRegion.getPaint();

            if (paint.getStyle() == Paint.Style.FILL) {
                rowNum++;
            }
        }
        return rowNum;
    }

    /**
     * Paths depend on the current scale and centre, so regions are rebuilt whenever either
     * changes. With no usable result or a view that is not ready, the regions are dropped and
     * redrawPending hides them.
     */
    public void rebuildWordRegions() {

        if (result == null || result.getError_code() > 0 || !isReady()) {
            wordRegions.clear();
            redrawPending = true;
            invalidate();
            return;
        }
        Log.d("FreeHandView", "reDrawal generalResult");

        int size = result.getWords_result().size();
        // With the same count, selection is carried over by index from each old region's paint
        // style.
        boolean hasInit = wordRegions.size() == size;
        // Another count means another word list, so the old regions go.
        if (!hasInit) {
            wordRegions.clear();
        }
        for (int i = 0; i < size; i++) {
            // Each rebuilt region gets its own paint, replacing the shared linePaint passed to its
            // constructor, so filling one region does not fill the others.
            Paint paint = createBorderPaint();
            WordRegion wordRegion = createWordRegion(result.getWords_result().get(i));
            wordRegion.setPaint(paint);

            if (!hasInit) {
                wordRegions.add(wordRegion);
            } else {
                Paint previousPaint = wordRegions.get(i).getPaint();
                Style previousStyle = previousPaint.getStyle();
                wordRegion.getPaint().setStyle(previousStyle);
                wordRegions.set(i, wordRegion);
            }
        }
        invalidate();
    }

    @Override
    public void onCenterChanged(PointF newCenter, int origin) {
        // For long images the rebuild waits 100 ms and restarts on each change, so a fling or
        // pinch rebuilds once when it settles while redrawPending hides the stale regions; other
        // images rebuild at once.
        if (isLongAspect(getSWidth(), getSHeight())) {
            redrawPending = true;
            redrawHandler.removeMessages(1001);
            redrawHandler.sendEmptyMessageDelayed(1001, 100);
        } else {
            rebuildWordRegions();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isReady()) {//必须绑定isReady 否则会报错
            if (touchPoint != null && !redrawPending && !randomMode) {
                for (WordRegion wordRegion : wordRegions) {

                    Paint paint = wordRegion.getPaint();
                    Path path = wordRegion.getPath();
                    Region region = wordRegion.getRegion();

                    if (pointerCount == 1 && region.contains((int) touchPoint.x, (int) touchPoint.y)) {
                        // During a drag regions are only filled, never cleared, and touchPoint
                        // stays put, so each redraw keeps the region under the finger filled.
                        if (moved) {
                            announceForAccessibility(String.format(context.getString(R.string.talkback_string_selected), wordRegion.getText()));
                            paint.setStyle(Style.FILL);
                            paint.setColor(selectionColor);
                            if (wordSelectedListener != null) {
                                wordSelectedListener.onSelectionChanged(true);
                            }
                        } else {
                            if (paint.getStyle() == Style.FILL) {
                                announceForAccessibility(String.format(context.getString(R.string.talkback_string_unselected), wordRegion.getText()));
                                wordRegion.getPaint().setStyle(Style.STROKE);
                            } else {
                                announceForAccessibility(String.format(context.getString(R.string.talkback_string_selected), wordRegion.getText()));
                                wordRegion.getPaint().setStyle(Style.FILL);
                            }
                            wordRegion.getPaint().setColor(selectionColor);
                            notifySelectionChanged();
                        }
                    }
                    // Every region is drawn; its own paint's style decides outline or fill.
                    canvas.drawPath(path, paint);
                }
            }

            // The rectangle being dragged gets both fill and border; committed regions get fill
            // only.
            if (randomMode) {
                if (moved) {
                    regionTopLeft = sourceToViewCoord(selectionRect.left, selectionRect.top);
                    regionBottomRight = sourceToViewCoord(selectionRect.right, selectionRect.bottom);

                    tempRect.set(regionTopLeft.x, regionTopLeft.y, regionBottomRight.x, regionBottomRight.y);
                    canvas.drawRect(tempRect, fillPaint);
                    canvas.drawRect(tempRect, borderPaint);
                }
                for (Region region : randomRegions) {
                    drawRegion(canvas, region, fillPaint);
                }
            }

            // The stroke is rebuilt each draw from source points, so it follows zoom and pan. Each
            // quadTo uses the previous point as control and the midpoint to the next as end; e.g.
            // points A, B, C give moveTo A, quadTo(A, mid AB), quadTo(B, mid BC).
            if (pointerCount == 1 && freehandPoints != null && freehandPoints.size() >= 2) {
                freehandPath.reset();
                sourceToViewCoord(freehandPoints.get(0).x, freehandPoints.get(0).y, previousPoint);
                freehandPath.moveTo(previousPoint.x, previousPoint.y);
                for (int i = 1; i < freehandPoints.size(); i++) {
                    sourceToViewCoord(freehandPoints.get(i).x, freehandPoints.get(i).y, currentPoint);
                    freehandPath.quadTo(previousPoint.x, previousPoint.y, (previousPoint.x + currentPoint.x) / 2, (previousPoint.y + currentPoint.y) / 2);
                    previousPoint.set(currentPoint);
                }
                // Drawn only while a finger is down.
                if (downPoint != null) {
                    canvas.drawPath(freehandPath, linePaint);
                }
            }
        }
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        // Appends a fixed text to selection and accessibility-focus events.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SELECTED || event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {

            event.getText().add("哈哈哈");
        }
    }

    @Override
    public void onReady() {
        super.onReady();
        if (getOrientation() == ORIENTATION_90 || getOrientation() == ORIENTATION_270) {
            orientedWidth = getSHeight();
            orientedHeight = getSWidth();
        } else {
            orientedWidth = getSWidth();
            orientedHeight = getSHeight();
        }
        screenWidth = getScreenWidth(context);
    }

    @Override
    public void onScaleChanged(float newScale, int origin) {
        if (isLongAspect(getSWidth(), getSHeight())) {
            redrawPending = true;
            redrawHandler.removeMessages(1001);
            redrawHandler.sendEmptyMessageDelayed(1001, 100);
        } else {
            rebuildWordRegions();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Random mode handles touches with no result at all; freehand mode needs an error-free
        // result. Both need a ready view, since touch points are mapped to the image.
        if ((result != null && result.getError_code() <= 0 || randomMode) && isReady()) {
            boolean consumed = randomMode ? handleRandomTouch(event) : handleFreehandTouch(event);
            // The handler's result short-circuits: when it returns true the library never sees the
            // event, so the image does not pan during a stroke or rectangle drag.
            return consumed || super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Stores a new word result and the scale between its coordinates and the source image. Regions
     * are built now only if the result has no error and the view is ready; otherwise they are
     * cleared and redrawPending hides them. The listener is told false after every call.
     */
    public void setGeneralResult(GeneralResult generalResult, float resizeScale) {
        Log.d(TAG, "resizeScale : " + resizeScale);
        this.result = generalResult;
        this.resizeScale = resizeScale;
        Log.d("FreeHandView", "errorcode:" + generalResult.getError_code() + ", isReady:" + isReady());
        if (generalResult.getError_code() <= 0 && isReady()) {
            redrawPending = false;
            rebuildWordRegions();
        } else {
            wordRegions.clear();
            redrawPending = true;
            invalidate();
        }
        if (wordSelectedListener != null) {
            wordSelectedListener.onSelectionChanged(false);
        }
    }

    /**
     * Outline 2 dp wide in selectionColor; its style doubles as the word's selection flag.
     */
    private Paint createBorderPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(selectionColor);
        paint.setStrokeWidth(dpToPx(context, 2));
        return paint;
    }

    /**
     * The path runs through the four vertexes and back to the first, in view coordinates. Setting
     * the clip from the path, bounded by its rectangle, makes region.contains test the
     * quadrilateral itself rather than its box. The vertex list needs at least four entries.
     */
    private WordRegion createWordRegion(WordsResult wordsResult) {
        Path path = new Path();
        RectF rect = new RectF();
        Region region = new Region();
        Region clip = new Region();

        Point point0 = toViewPoint(wordsResult.getVertexes_location().get(0).getX(), wordsResult.getVertexes_location().get(0).getY(), resizeScale);
        path.moveTo(point0.x, point0.y);
        Point point = toViewPoint(wordsResult.getVertexes_location().get(1).getX(), wordsResult.getVertexes_location().get(1).getY(), resizeScale);
        path.lineTo(point.x, point.y);
        point = toViewPoint(wordsResult.getVertexes_location().get(2).getX(), wordsResult.getVertexes_location().get(2).getY(), resizeScale);
        path.lineTo(point.x, point.y);
        point = toViewPoint(wordsResult.getVertexes_location().get(3).getX(), wordsResult.getVertexes_location().get(3).getY(), resizeScale);
        path.lineTo(point.x, point.y);
        point = toViewPoint(wordsResult.getVertexes_location().get(0).getX(), wordsResult.getVertexes_location().get(0).getY(), resizeScale);
        path.lineTo(point.x, point.y);
        path.computeBounds(rect, true);
        region.set((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        clip.setPath(path, region);

        // Fingerprint used by getWordsResults and setWordsResultsSelected, from raw result
        // coordinates; e.g. vertexes (10,20), (110,20), (110,50), (10,50) give sum 380 and
        // first-edge length 100.
        int positionSum = wordsResult.getVertexes_location().get(0).getX() + wordsResult.getVertexes_location().get(0).getY()
                + wordsResult.getVertexes_location().get(1).getX() + wordsResult.getVertexes_location().get(1).getY()
                + wordsResult.getVertexes_location().get(2).getX() + wordsResult.getVertexes_location().get(2).getY()
                + wordsResult.getVertexes_location().get(3).getX() + wordsResult.getVertexes_location().get(3).getY();
        double length = distance(wordsResult.getVertexes_location().get(0), wordsResult.getVertexes_location().get(1));

        // The linePaint given here is replaced by rebuildWordRegions.
        return new WordRegion(linePaint, path, clip, positionSum, length, wordsResult.getWords());
    }

    /**
     * Divides by resizeScale to reach source coordinates, maps to the view, then rounds to whole
     * pixels.
     */
    private Point toViewPoint(int x, int y, float resizeScale) {
        PointF pointf = sourceToViewCoord(x / resizeScale, y / resizeScale);
        return new Point(Math.round(pointf.x), Math.round(pointf.y));
    }


    /**
     * Reports whether any region is filled, and resets touchPoint so the next draw does not toggle
     * the same region again.
     */
    private void notifySelectionChanged() {

        boolean state = false;
        for (WordRegion wordRegion : wordRegions) {
            Paint paint = wordRegion.getPaint();

            if (paint.getStyle() == Style.FILL) {
                state = true;
                break;
            }
        }
        touchPoint = new PointF(-1, -1);
        if (wordSelectedListener != null) {
            wordSelectedListener.onSelectionChanged(state);
        }
    }

    public void setOnRandomTouchListener(OnRandomTouchListener l) {
        randomTouchListener = l;
    }

    public void setOnWordSelectedListener(OnWordSelectedListener l) {
        wordSelectedListener = l;
    }

    /**
     * Any call clears committed rectangles, even when the mode does not change.
     */
    public void setRandomMode(boolean enabled) {
        randomMode = enabled;
        randomRegions.clear();
        invalidate();
    }

    /**
     * Marks regions whose fingerprint matches a given word as selected; other regions keep their
     * style and nothing is redrawn here, so the change shows on the next draw. Regions must
     * already be built; with none, nothing is marked.
     */
    public void setWordsResultsSelected(GeneralResult selectedResult) {
        Log.d(TAG,"wordsResults----");
        if (selectedResult == null) {
            return;
        }
        Log.d(TAG,"wordsResults---- : " + selectedResult.toString());
        for (WordsResult wordsResult : selectedResult.getWords_result()) {
            int positionSum = wordsResult.getVertexes_location().get(0).getX() + wordsResult.getVertexes_location().get(0).getY()
                    + wordsResult.getVertexes_location().get(1).getX() + wordsResult.getVertexes_location().get(1).getY()
                    + wordsResult.getVertexes_location().get(2).getX() + wordsResult.getVertexes_location().get(2).getY()
                    + wordsResult.getVertexes_location().get(3).getX() + wordsResult.getVertexes_location().get(3).getY();
            double length = distance(wordsResult.getVertexes_location().get(0), wordsResult.getVertexes_location().get(1));
            for (WordRegion wordRegion : wordRegions) {

                Paint paint = wordRegion.getPaint();
                int position = wordRegion.getPositionSum();
                double len = wordRegion.getEdgeLength();

                if (position == positionSum && len == length) {
                    paint.setStyle(Style.FILL);
                    paint.setColor(selectionColor);
                    break;
                }

            }

        }
    }

    /**
     * 方式：根据画笔画出来的每个区域生成Wordregion类
     */
    public class WordRegion {

        /**
         * The paint's style is the word's selection state: FILL means selected, STROKE means not.
         */
        public Paint paint;
        public Path path;
        public Region region;
        /**
         * Fingerprint from createWordRegion, in raw result coordinates.
         */
        public int positionSum;
        public double edgeLength;
        public String text;

        public WordRegion(Paint paint, Path path, Region region, int positionSum, double edgeLength, String text) {
            this.paint = paint;
            this.path = path;
            this.region = region;
            this.positionSum = positionSum;
            this.edgeLength = edgeLength;
            this.text = text;
        }

        public double getEdgeLength() {
            return edgeLength;
        }

        public Paint getPaint() {
            return paint;
        }

        public void setPaint(Paint paint) {
            this.paint = paint;
        }

        public Path getPath() {
            return path;
        }

        public Region getRegion() {
            return region;
        }

        public int getPositionSum() {
            return positionSum;
        }

        public String getText() {
            return text;
        }
    }

    public interface OnWordSelectedListener {
        /**
         * Receives true when at least one word is selected, including while a drag fills one.
         */
        void onSelectionChanged(boolean selected);
    }

    public interface OnRandomTouchListener {
        /**
         * Receives whether any rectangle region exists after a drag ends.
         */
        void onRandomTouch(boolean touched);
    }
}
