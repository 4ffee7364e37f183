/*
 * Custom view that plots a session's track points as an altitude profile and lets the user drag a
 * start handle and, in CUT mode, an end handle along it to pick a section. setElevationValues
 * stores a copy of the points, computes altitude and speed bounds and schedules a redraw. onDraw
 * then lays the points out in x by distance or time, snaps the raw handle positions to the nearest
 * plotted point, reports those points to the CutListener and paints the three segments. Raw handle
 * positions (rangeStartX/rangeEndX) are written by touch handling and setSessionCutType, while
 * snapped ones (cutStartX/cutEndX) are written only in onDraw and read back for touch hit tests. A
 * listener must be set before data is drawn, since onDraw calls it whenever a nearest point
 * exists.
 */
package com.dranotia.skitracker.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.utils.SessionUtils.SplitMode;
import com.dranotia.skitracker.views.ExaV2ChartView.ChartMode;
import com.dranotia.skitracker.views.ExaV2ChartView.RangeMode;
import app.session.TrackPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SessionCutControl extends View {
	
	/**
	 * Screen position of one plotted track point in pixels; chartY is measured upward from the
	 * chart baseline, and onDraw subtracts it from viewHeight-bottomInset to get the canvas y.
	 */
	public class ChartPoint {
		float chartX;
		float chartY;
		
		public ChartPoint(double d, double e) {
			super();
			this.chartX = (float) d;
			this.chartY = (float) e;
		}
		
	}
	
	/**
	 * Result of snapping an x position to the plotted points: index is the position in both points
	 * and elevationValues, and value is that point's chartX.
	 */
	public class NearestPoint {
		public int index;
		public float value;
		
		public NearestPoint(int index, float value) {
			this.index = index;
			this.value = value;
		}
	}
	
	private final Context context;
	
	private final Paint strokePaint;
	private final Paint backgroundPaint;
	private final Paint upperFillPaint;
	private final Paint lowerFillPaint;
	
	private final Paint startMarkerPaint;
	private final Paint endMarkerPaint;
	private final Paint outlinePaint;
	private final Paint rangePaint;
	private final Paint knobPaint;
	
	private final Paint gridPaint;
	private final Paint tickPaint;
	private final Paint startLabelPaint;
	private final Paint endLabelPaint;
	private final Paint placeholderPaint;
	
	private final Bitmap startIcon;
	private final Bitmap endIcon;
	
	/**
	 * View size in pixels, captured in onSizeChanged and used for all layout.
	 */
	private int viewWidth;
	private int viewHeight;
	
	private int bottomInset;
	private int extraPadding;
	
	/**
	 * Vertical placement of the profile: chartOffset is the height of the lowest altitude above
	 * the baseline and chartSpan the height between lowest and highest, both derived from the view
	 * height minus bottomInset.
	 */
	private float chartOffset;
	private float chartSpan;
	
	/**
	 * Sizes are given in dp here and converted to pixels once in the constructor.
	 */
	private int textSpacing = 10;
	private int markerHeight = 20;
	private int iconSize = 16; //dp
	private int sidePadding = 15; //dp

	/**
	 * Which handle the current gesture moves; set on ACTION_DOWN, cleared on ACTION_UP or
	 * ACTION_CANCEL.
	 */
	private boolean draggingStart;
	private boolean draggingEnd;

	/**
	 * One ChartPoint for each entry of elevationValues, in the same order, rebuilt on every
	 * onDraw; code outside onDraw sees the layout of the last drawn frame.
	 */
	private ArrayList points;

	private List elevationValues;
	/**
	 * Raw handle positions in view pixels, as set by touch or setSessionCutType, before snapping
	 * to a plotted point.
	 */
	private double rangeStartX;
	private double rangeEndX;
	/**
	 * False until the first layout pass, which then opens the range to the full view width.
	 */
	private boolean initialized;
	/**
	 * Altitude bounds used for normalising; -1 marks an unset value while setElevationValues scans
	 * the points.
	 */
	private float minElevation;
	private float maxElevation;

	/**
	 * Speed bounds handed to the linked chart view; minGrade is set to 0 once any point is
	 * scanned.
	 */
	private float minGrade;
	private float maxGrade;
	private boolean useSpeedWeighting;

	/**
	 * Handle positions after snapping to the nearest plotted point, written in onDraw and used for
	 * the 60-pixel touch hit test.
	 */
	private double cutStartX;
	private double cutEndX;

	private float averageElevation;
	/**
	 * Snapped start and finish from the last frame drawn while that handle was dragged, or as set
	 * directly by setElevationValues and setSessionCutType.
	 */
	private NearestPoint lastStartPos;

	private NearestPoint lastFinishPos;
	private CutListener listener;
	
	private ExaV2ChartView chartView;
	private float distanceKm;
	/**
	 * Time in ms between the first and last point; the time-mode x layout divides each point's
	 * duration by it.
	 */
	private long totalTime;
	private RangeMode rangeMode;
	private ChartMode chartMode;
	private SplitMode cutType;
	
    public SessionCutControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        this.context = context;
        points = new ArrayList();
        initialized = false;
        cutType = SplitMode.CUT;
        
        
        textSpacing = (int) dpToPx(context, textSpacing);
        markerHeight = (int) dpToPx(context, markerHeight);
        iconSize = (int) dpToPx(context,iconSize);
        sidePadding = (int) dpToPx(context,sidePadding);
        
        
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		strokePaint.setDither(true);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeJoin(Join.ROUND);
		strokePaint.setStrokeCap(Cap.ROUND);
		strokePaint.setAntiAlias(true);
		
		backgroundPaint = new Paint();
		backgroundPaint.setDither(true);
		backgroundPaint.setStyle(Style.FILL);
		
		// DARK and NORMAL share colours, GOLD uses gold ones, and any other theme keeps the
		// paints' default colours.
		switch (ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0))){
		case DARK:
		case NORMAL:
			backgroundPaint.setColor(getResources().getColor(R.color.black_transparent));
			strokePaint.setColor(getResources().getColor(R.color.colorPrimary));
			break;
		case GOLD:
			backgroundPaint.setColor(getResources().getColor(R.color.gold_base));
			strokePaint.setColor(getResources().getColor(R.color.gold_dark_secondary));
			break;
		default:
			break;
	}
		
		strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		
		upperFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		upperFillPaint.setDither(true);
		upperFillPaint.setStyle(Style.FILL);
		upperFillPaint.setStrokeJoin(Join.ROUND);
		upperFillPaint.setStrokeCap(Cap.ROUND);
		upperFillPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		
		lowerFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		lowerFillPaint.setDither(true);
		lowerFillPaint.setStyle(Style.FILL);
		lowerFillPaint.setStrokeJoin(Join.ROUND);
		lowerFillPaint.setStrokeCap(Cap.ROUND);
		
		startMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		startMarkerPaint.setDither(true);
		startMarkerPaint.setStyle(Style.FILL);
		startMarkerPaint.setColor(getResources().getColor(R.color.green_secondary));
		startMarkerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		
		endMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		endMarkerPaint.setDither(true);
		endMarkerPaint.setStyle(Style.FILL);
		endMarkerPaint.setColor(getResources().getColor(R.color.orange));
		endMarkerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		
		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		outlinePaint.setDither(true);
		outlinePaint.setStyle(Style.STROKE);
		outlinePaint.setStrokeJoin(Join.ROUND);
		outlinePaint.setStrokeCap(Cap.ROUND);
		outlinePaint.setAntiAlias(true);
		outlinePaint.setColor(getResources().getColor(R.color.white_transparent));;
		outlinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		
		rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		rangePaint.setDither(true);
		rangePaint.setStyle(Style.FILL);
		rangePaint.setStrokeJoin(Join.ROUND);
		rangePaint.setStrokeCap(Cap.ROUND);
		rangePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		
		knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		knobPaint.setStyle(Paint.Style.FILL);
		knobPaint.setColor(getResources().getColor(R.color.orange));
		knobPaint.setDither(true);
        
		
		gridPaint = new Paint();
		gridPaint.setDither(true);
		gridPaint.setStyle(Style.STROKE);
		gridPaint.setColor(getResources().getColor(R.color.grey_light));
		gridPaint.setStrokeWidth(1);
		
		tickPaint = new Paint();
		tickPaint.setDither(true);
		tickPaint.setStyle(Style.STROKE);
		tickPaint.setColor(getResources().getColor(R.color.header_color));
		tickPaint.setStrokeWidth(1);
		
		startLabelPaint = new Paint();
		startLabelPaint.setAntiAlias(true);
		startLabelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.small_text_size));
		startLabelPaint.setTextAlign(Align.CENTER);
		startLabelPaint.setColor(getResources().getColor(R.color.header_color));
		
		endLabelPaint = new Paint();
		endLabelPaint.setAntiAlias(true);
		endLabelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.small_text_size));
		endLabelPaint.setTextAlign(Align.CENTER);
		endLabelPaint.setColor(getResources().getColor(R.color.header_color));
		
		placeholderPaint = new Paint();
		placeholderPaint.setColor(getResources().getColor(R.color.header_color));
		
		elevationValues = Collections.synchronizedList(new LinkedList());
		
		
		Bitmap downImage = BitmapFactory.decodeResource(getResources(), R.drawable.marker_range_start);
		// The end icon is iconSize wide but markerHeight tall, unlike the square start icon.
		startIcon = Bitmap.createScaledBitmap(downImage, iconSize, iconSize, false);
		
		downImage = BitmapFactory.decodeResource(getResources(), R.drawable.marker_cut);
		endIcon = Bitmap.createScaledBitmap(downImage, iconSize, markerHeight, false);
		
	}
	/**
	 * Converts dp to pixels with the display density, e.g. 15 dp at density 3.0 gives 45 px.
	 */
	private float dpToPx(Context context, float dp) {
		DisplayMetrics displayMetrics =
	                context.getResources().getDisplayMetrics();
	    return (dp * displayMetrics.density);
	}
	/**
	 * Writes the time elapsed from the first track point to the start point at the left edge and,
	 * in CUT mode, to the finish point at the right edge; the paint centres text, so half the
	 * measured width is added or subtracted to pin each label's outer edge 15 dp from the side.
	 */
	private void drawCutLabels(Canvas canvas, TrackPoint startPoint, TrackPoint finishPoint) {
		
		float startLabelY = dpToPx(context,41);
		
		String startDuration = formatDuration(startPoint.getTime() - ((TrackPoint)elevationValues.get(0)).getTime());
		
		Rect textBoundsDuration = new Rect();
		startLabelPaint.getTextBounds(startDuration, 0, startDuration.length(), textBoundsDuration);
		
		canvas.drawText(startDuration,dpToPx(context,15)+textBoundsDuration.width()/2, startLabelY, startLabelPaint);
		
		if(cutType == SplitMode.CUT){
			String endDuration = formatDuration(finishPoint.getTime() - ((TrackPoint)elevationValues.get(0)).getTime());
			
			Rect textBoundsEDuration = new Rect();
			startLabelPaint.getTextBounds(endDuration, 0, endDuration.length(), textBoundsEDuration);
			
			canvas.drawText(endDuration,viewWidth-dpToPx(context,15)-textBoundsEDuration.width()/2, startLabelY, startLabelPaint);
		}
	}
	/**
	 * Snaps an x position to the plotted point with the closest chartX. Distances map to the x
	 * that produced them, so when two points lie equally far away the later one overwrites the
	 * earlier in the map; the smallest distance is taken and the first index holding its x is
	 * returned. An empty list skips both loops and gives null, while a non-empty list always finds
	 * a match because every stored x came from it.
	 */
	private NearestPoint findNearestPoint(float nearestX, ArrayList y){
		
		Map<Float,Float> distanceValues = new HashMap();
		
		for (ChartPoint point : (ArrayList<ChartPoint>) y) {
			distanceValues.put(Math.abs(point.chartX-nearestX), point.chartX);
		}
		
		ArrayList<Float> keys = new ArrayList<Float>(distanceValues.keySet());
		Collections.sort(keys);
		
		for (int i = 0; i < y.size(); i++) {
			if(Float.compare(((ChartPoint)y.get(i)).chartX, distanceValues.get(keys.get(0))) == 0){
				return new NearestPoint(i,distanceValues.get(keys.get(0)));
			}
		}
		
		return null;
		
	}
	/**
	 * Opens the range to the full width on the first call, so onSizeChanged must have set
	 * viewWidth before. chartOffset is a twelfth of the usable height and chartSpan half of it: in
	 * a 600 px view with no inset the lowest altitude sits 50 px and the highest 350 px above the
	 * baseline.
	 */
	private void updateLayout() {
		if (!initialized) {
			cutEndX = viewWidth;
			cutStartX = 0;
			initialized = true;
			rangeStartX = 0;
			rangeEndX = viewWidth;
		}
		chartOffset = (((float)viewHeight-(float)bottomInset)/6f)/2f;
		chartSpan = ((((float)viewHeight-(float)bottomInset)/6f)*3f);
	}
	/**
	 * Moves the end handle to the finger's x while an end drag is active and at least two points
	 * exist. If it reaches or passes the start, the start is pushed to the same x and
	 * draggingStart is set; onTouchEvent checks draggingStart first, so later moves in this
	 * gesture go to moveStart.
	 */
	private void moveEnd(MotionEvent event){

		if(elevationValues.size()>1 && draggingEnd){
			double currentX = event.getX();
			rangeEndX = currentX;
			draggingEnd = true;
			if(rangeStartX >= rangeEndX){
				draggingStart = true;
				rangeStartX = rangeEndX;
			}
			invalidate();
		}
		
		
	}
	/**
	 * Formats a millisecond span as hours, minutes and seconds; minutes and seconds wrap but hours
	 * do not, so 3725000 ms gives 01h:02m:05s and 90000000 ms gives 25h:00m:00s.
	 */
	private String formatDuration(long wd) {
		return String.format("%02dh:%02dm:%02ds",
			    TimeUnit.MILLISECONDS.toHours(wd),
			    TimeUnit.MILLISECONDS.toMinutes(wd) % TimeUnit.HOURS.toMinutes(1),
			    TimeUnit.MILLISECONDS.toSeconds(wd) % TimeUnit.MINUTES.toSeconds(1));
	}
	/**
	 * Moves the start handle to the finger's x. When it reaches or passes the end, the end is
	 * pushed to the same x and the drag is handed to the end handle, so after this call the start
	 * does not lie right of the end.
	 */
	private void moveStart(MotionEvent event){
		if(elevationValues.size()>1 && draggingStart){
			double currentX = event.getX();
			rangeStartX = currentX;
			draggingStart = true;
			if(rangeStartX >= rangeEndX){
				draggingEnd = true;
				draggingStart = false;
				rangeEndX = rangeStartX;
			}
			invalidate();
		}
	}
	/**
	 * Rebuilds the vertical gradients, each fading from a colour at chartOffset to fully
	 * transparent at the baseline, so it must run after updateLayout has set chartOffset. Colours
	 * follow the theme preference in elevation mode and are red in any other mode.
	 */
	private void updateShaders() {
		rangePaint.setShader(new LinearGradient(0.0f, chartOffset, 0.0f, viewHeight-bottomInset, getResources().getColor(R.color.transparent_50p), 0, Shader.TileMode.CLAMP));
		
		if(chartMode == ChartMode.ELEVATION){
			// gold colours only for theme 1 and only where the boolean resource enables them
			if (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 0) {
				strokePaint.setColor(getResources().getColor(R.color.colorPrimary));
			} else if (getResources().getBoolean(R.bool.settings_gold_themes)) {
				if (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 1) {
					strokePaint.setColor(getResources().getColor(R.color.gold_dark_secondary));
				} else {
					strokePaint.setColor(getResources().getColor(R.color.colorPrimary));
				}
			} else {
				strokePaint.setColor(getResources().getColor(R.color.colorPrimary));
			}
			
			if (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 0) {
				upperFillPaint.setShader(new LinearGradient(0.0f, chartOffset, 0.0f, viewHeight-bottomInset, getResources().getColor(R.color.colorPrimaryTransparent), 0, Shader.TileMode.CLAMP));
			} else if (getResources().getBoolean(R.bool.settings_gold_themes)) {
				if (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 1) {
					upperFillPaint.setShader(new LinearGradient(0.0f, chartOffset, 0.0f, viewHeight-bottomInset, getResources().getColor(R.color.gold_dark_primary_transparent), 0, Shader.TileMode.CLAMP));
				} else {
					upperFillPaint.setShader(new LinearGradient(0.0f, chartOffset, 0.0f, viewHeight-bottomInset, getResources().getColor(R.color.colorPrimaryTransparent), 0, Shader.TileMode.CLAMP));
				}
			} else {
				upperFillPaint.setShader(new LinearGradient(0.0f, chartOffset, 0.0f, viewHeight-bottomInset, getResources().getColor(R.color.colorPrimaryTransparent), 0, Shader.TileMode.CLAMP));
			}
			
		}else{
			strokePaint.setColor(getResources().getColor(R.color.red));
			startMarkerPaint.setColor(getResources().getColor(R.color.red));
			upperFillPaint.setShader(new LinearGradient(0.0f, chartOffset, 0.0f, viewHeight-bottomInset, getResources().getColor(R.color.red_transparent_50p), 0, Shader.TileMode.CLAMP));
			lowerFillPaint.setShader(new LinearGradient(0.0f, chartOffset, 0.0f, viewHeight-bottomInset, getResources().getColor(R.color.red_transparent), 0, Shader.TileMode.CLAMP));
			
		}
		
	}
	
	private float pxToDp(Context context, float px) {
		DisplayMetrics displayMetrics =
                context.getResources().getDisplayMetrics();
		float dp = px / (displayMetrics.density);
		return dp;
	}
	
	/**
	 * Drops the data and bounds, so the next onDraw returns at once on the empty list; handle
	 * positions and the initialized flag stay as they were.
	 */
	public void reset(){
    	elevationValues = Collections.synchronizedList(new LinkedList());
    	minElevation = -1;
		maxElevation = -1;
		minGrade = -1;
		maxGrade = -1;
		distanceKm = 0;
		invalidate();
    }
	public NearestPoint getLastFinishPos() {
		return lastFinishPos;
	}
	public NearestPoint getLastStartPos() {
		return lastStartPos;
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
		// Exceptions anywhere in drawing are caught and printed, so a failure leaves a partly
		// drawn frame instead of crashing the view.
		try {
			if(elevationValues.isEmpty()){
	    		return;
	    	}
	    	updateLayout();
	    	updateShaders();
			
			// x starts at the left padding and each later point adds its share of the drawable
			// width, the view width minus both paddings.
			double currentX = sidePadding;
			points.clear();
			
			float currentY;
			float normalizedY;
			for (int i = 0; i < elevationValues.size(); i++) {
				TrackPoint currentPoint = (TrackPoint) elevationValues.get(i);
				if(i != 0){
					double fractionDistance = 0;
					// Distance mode: the share is the distance step over the session distance in
					// metres. With a 910 px drawable width, a 50 m step in a 2 km session adds
					// 910*50/2000 = 22.75 px.
					if(rangeMode == RangeMode.DISTANCE){
						float d2 = ((TrackPoint)elevationValues.get(i-1)).getDistance() - currentPoint.getDistance() ;
						if(d2 != 0){
							fractionDistance = Math.abs(d2)/(distanceKm*1000);
						}
						
						currentX = currentX + (((viewWidth-(double)sidePadding*2)*1)*fractionDistance);
					}else{
							// Time mode: the share is a point's duration over totalTime, taken
							// from the current point when useSpeedWeighting is set and from the
							// previous point otherwise.
							if(useSpeedWeighting){
								fractionDistance = (Math.abs(((TrackPoint)elevationValues.get(i)).getDuration())*1d)/(totalTime*1d);
							}else{
								fractionDistance = (Math.abs(((TrackPoint)elevationValues.get(i-1)).getDuration())*1d)/(totalTime*1d);
							}
							
						currentX = currentX+(((viewWidth-(double)sidePadding*2)*1)*fractionDistance);
					}

				}

				currentY = currentPoint.getAltitude();
				
				// Normalises altitude to 0..1 and maps it into chartSpan above chartOffset; a flat
				// range puts every point at chartOffset. Example: min 985, max 1035 and altitude
				// 1010 give 0.5, so with offset 50 and span 300 the point sits 200 px above the
				// baseline.
				if(maxElevation != minElevation){
					normalizedY = ((currentY-minElevation)*1f)/((maxElevation-minElevation)*1f);
					normalizedY = normalizedY != 0 ? chartOffset+chartSpan*normalizedY : chartOffset;
				}else{
					normalizedY = chartOffset;
				}
				points.add(new ChartPoint(currentX, normalizedY));
			}
			
			// The snapped x, not the raw touch x, is what gets drawn and stored in
			// cutStartX/cutEndX.
			NearestPoint startPoint = findNearestPoint((float) rangeStartX, points);
			NearestPoint endPoint = findNearestPoint((float) rangeEndX, points);

			// The remembered positions follow only the handle being dragged.
			if (this.draggingStart) {
				this.lastStartPos = startPoint;
			} 
			
			if (this.draggingEnd) {
				this.lastFinishPos = endPoint;
			}
			
			float startX = startPoint != null ? startPoint.value : 0;
			float endX = endPoint != null ? endPoint.value : 0;
			
			this.cutStartX = startX;
			this.cutEndX = endX;
			
			// The listener hears about both snapped points on every frame, not only when a handle
			// moves.
			if(startPoint != null){
				listener.onStartChanged(startPoint.index,(TrackPoint) elevationValues.get(startPoint.index));
			}
			if(endPoint != null){
				listener.onFinishChanged(endPoint.index,(TrackPoint) elevationValues.get(endPoint.index));
			}
			
			// Upper paths are closed fill areas down to the baseline, lower paths the profile line
			// alone; each is split into left of the start, between the handles and right of the
			// end.
			Path upperLeftChartShape = new Path();
			Path upperCenterChartShape = new Path();
			Path upperRightChartShape = new Path();
			
			
			Path lowerLeftChartShape = new Path();
			Path lowerCenterChartShape = new Path();
			Path lowerRightChartShape = new Path();
			
			upperLeftChartShape.moveTo((float)((ChartPoint)points.get((int) 0)).chartX, (float) (viewHeight-bottomInset-((ChartPoint)points.get((int) 0)).chartY));
			lowerLeftChartShape.moveTo((float)((ChartPoint)points.get((int) 0)).chartX, (float) (viewHeight-bottomInset-((ChartPoint)points.get((int) 0)).chartY));
			
			boolean upperCenter = true;
			boolean upperRight = true;
			int upperCenterStart = 0;
			int upperRightStart = 0;
			
			// A point lying exactly on a handle's x belongs to both neighbouring segments, so the
			// segments meet without a gap.
			for (int i = 0; i < points.size(); i++) {
				if(((ChartPoint)points.get(i)).chartX <= cutStartX){
					upperLeftChartShape.lineTo(((ChartPoint)points.get(i)).chartX, viewHeight-bottomInset-((ChartPoint)points.get(i)).chartY);
					lowerLeftChartShape.lineTo((float)((ChartPoint)points.get(i)).chartX, (float) (viewHeight-bottomInset-((ChartPoint)points.get(i)).chartY));
				}
				
				if(((ChartPoint)points.get(i)).chartX >= cutStartX && ((ChartPoint)points.get(i)).chartX <= cutEndX){
					// At the first point inside the range, the left fill is closed along the
					// baseline back to the left padding and the centre fill starts on the
					// baseline.
					if(upperCenter){
						upperLeftChartShape.lineTo(((ChartPoint)points.get(i)).chartX, viewHeight-bottomInset);
						upperLeftChartShape.lineTo(sidePadding, viewHeight-bottomInset);
						upperCenterChartShape.moveTo(((ChartPoint)points.get(i)).chartX, viewHeight-bottomInset);
						
						lowerCenterChartShape.moveTo((float)((ChartPoint)points.get(i)).chartX, (float) (viewHeight-bottomInset-((ChartPoint)points.get(i)).chartY));
						upperCenterStart = i;
						upperCenter = false;
					}
					upperCenterChartShape.lineTo(((ChartPoint)points.get(i)).chartX, viewHeight-bottomInset-((ChartPoint)points.get(i)).chartY);
					lowerCenterChartShape.lineTo((float)((ChartPoint)points.get(i)).chartX, (float) (viewHeight-bottomInset-((ChartPoint)points.get(i)).chartY));
				}
				
				if(((ChartPoint)points.get(i)).chartX >= cutEndX){
					// At the first point at or past the end, the centre fill is closed along the
					// baseline back to where it began and the right fill starts on the baseline.
					if(upperRight){
						upperCenterChartShape.lineTo(((ChartPoint)points.get(i)).chartX, viewHeight-bottomInset);
						upperCenterChartShape.lineTo(((ChartPoint)points.get(upperCenterStart)).chartX, viewHeight-bottomInset);
						upperRightChartShape.moveTo(((ChartPoint)points.get(i)).chartX, viewHeight-bottomInset);
						
						lowerRightChartShape.moveTo((float)((ChartPoint)points.get(i)).chartX, (float) (viewHeight-bottomInset-((ChartPoint)points.get(i)).chartY));
						upperRightStart = i;
						upperRight = false;
					}
					upperRightChartShape.lineTo(((ChartPoint)points.get(i)).chartX, viewHeight-bottomInset-((ChartPoint)points.get(i)).chartY);
					lowerRightChartShape.lineTo((float)((ChartPoint)points.get(i)).chartX, (float) (viewHeight-bottomInset-((ChartPoint)points.get(i)).chartY));
				}
			}
			upperRightChartShape.lineTo(((ChartPoint)points.get(points.size()-1)).chartX, viewHeight-bottomInset);
			upperRightChartShape.lineTo(upperRightStart, viewHeight-bottomInset);
			// CUT shows the kept range in the theme fill and stroke and the parts outside in the
			// faded range gradient and outline; DIVIDE draws all three segments alike.
			if(cutType == SplitMode.CUT){
				canvas.drawPath(upperLeftChartShape,rangePaint);
				canvas.drawPath(upperCenterChartShape,upperFillPaint);
				canvas.drawPath(upperRightChartShape,rangePaint);
				canvas.drawPath(lowerLeftChartShape,outlinePaint);
				canvas.drawPath(lowerCenterChartShape,strokePaint);
				canvas.drawPath(lowerRightChartShape,outlinePaint);
			}else if(cutType == SplitMode.DIVIDE){
				canvas.drawPath(upperLeftChartShape,upperFillPaint);
				canvas.drawPath(upperCenterChartShape,upperFillPaint);
				canvas.drawPath(upperRightChartShape,upperFillPaint);
				
				
				canvas.drawPath(lowerLeftChartShape,strokePaint);
				canvas.drawPath(lowerCenterChartShape,strokePaint);
				canvas.drawPath(lowerRightChartShape,strokePaint);
			}
			
			
			// Handle lines run from 47 dp down to the bottom of the view; the end line is drawn
			// only in CUT mode, where an end handle exists.
			float startLineStartY = dpToPx(context,47);
			canvas.drawLine(startX, startLineStartY, startX, viewHeight , startMarkerPaint);
			
			
			if(cutType == SplitMode.CUT){
				canvas.drawLine(endX, startLineStartY, endX, viewHeight , endMarkerPaint);
			}
			
			float labelStartY = dpToPx(context,20);
			float labelEndY = labelStartY+pxToDp(context,textSpacing);
			
			// startPoint and endPoint are non-null here because elevationValues is non-empty, so
			// points holds at least one entry.
			drawCutLabels(canvas,(TrackPoint) elevationValues.get(startPoint.index),(TrackPoint) elevationValues.get(endPoint.index));
			Paint startPaint = null;
			Paint endPaint = null;
			
			// Label bar: in CUT the band between the handles uses the background colour and the
			// parts outside use the range gradient; in DIVIDE the whole bar uses the background
			// colour.
			if(cutType == SplitMode.CUT){
				startPaint = backgroundPaint;
				endPaint = rangePaint;
			}else if(cutType == SplitMode.DIVIDE){
				startPaint = backgroundPaint;
				endPaint = backgroundPaint;
			}
			canvas.drawRect(sidePadding, labelStartY,Math.min(startX+sidePadding+(iconSize/2),viewWidth-sidePadding), labelEndY , endPaint);
			canvas.drawRect(startX, labelStartY,endX, labelEndY, startPaint);
			canvas.drawRect(endX, labelStartY,viewWidth-sidePadding, labelEndY, endPaint);
			
			
			// The start icon is centred on the start line; in CUT mode the end icon and a knob
			// circle mark the end line.
			canvas.drawBitmap(startIcon, startX - (iconSize/2), dpToPx(context,13.5f), new Paint());
			if(this.cutType == SplitMode.CUT){
				float circleRadius = dpToPx(context,3);
				canvas.drawBitmap(endIcon,((float) endX-6), dpToPx(context,4), new Paint());
				canvas.drawCircle(endX, labelEndY-(circleRadius/2f)-1, circleRadius, knobPaint);
			}
			
			//bottom line
			canvas.drawLine(sidePadding, viewHeight-1, viewWidth-sidePadding, viewHeight-1, endMarkerPaint);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Records the new size and recomputes the vertical layout with no inset; the values match what
	 * updateLayout derives when bottomInset is 0.
	 */
	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
		viewWidth = getWidth();
		viewHeight = getHeight();

		bottomInset = 0;
		extraPadding = 0;

		chartSpan = ((float)viewHeight/6f)*3f;
		chartOffset = ((((float)viewHeight)/6f)/2);
		
	}
	
	/**
	 * A press within 60 px of the snapped start grabs the start handle, else one within 60 px of
	 * the snapped end grabs the end; when both are in reach the start wins. The end handle moves
	 * only in CUT mode, and every event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (cutStartX-60.0 <= event.getX() && event.getX() <= cutStartX+60.0) {
				draggingStart = true;
			}else if (cutEndX-60.0 <= event.getX() && event.getX() <= cutEndX+60.0) {
				draggingEnd = true;
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if(draggingStart){
				moveStart(event);
			}else if(draggingEnd && cutType == SplitMode.CUT){
				moveEnd(event);
			}
			
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			draggingEnd = false;
			draggingStart = false;
		}
		return true;
	}
	public void setChartMode(ChartMode currentChartMode) {
		this.chartMode = currentChartMode;
	}
	
	/**
	 * Takes a copy of the points, computes distance, duration, altitude and speed bounds, updates
	 * the linked chart view and schedules a redraw with postInvalidate; an empty list is ignored
	 * and keeps the old data.
	 */
	public void setElevationValues(LinkedList<TrackPoint> elevationValues) {
		
		if(elevationValues.size() == 0) return;
		
		// distanceKm is the last point's distance in km; distance-mode x steps are divided by it
		// in metres.
		this.distanceKm = elevationValues.getLast().getDistance()/1000.0f;
		if(elevationValues.size()>0) this.totalTime = Math.abs(elevationValues.getFirst().getTime() - elevationValues.getLast().getTime());
		
		this.elevationValues = Collections.synchronizedList(new LinkedList(elevationValues));
		this.minElevation = -1;
		this.maxElevation = -1;
		this.minGrade = -1;
		this.maxGrade = -1;
		
		double sum = 0;
		for (TrackPoint wp : elevationValues) {
		    sum+=wp.getSpeed();
		}
		this.averageElevation = (float) (sum/elevationValues.size());
		
		for (TrackPoint wp : elevationValues) {
			if (this.minElevation == -1 || wp.getAltitude() < this.minElevation) {
				this.minElevation = wp.getAltitude();
			}
			if (this.maxElevation == -1 || wp.getAltitude() > this.maxElevation) {
				this.maxElevation = wp.getAltitude();
			}
			this.minGrade = 0;
			if (this.maxGrade == -1 || wp.getSpeed() > this.maxGrade) {
				this.maxGrade = wp.getSpeed();
			}
		}
		// Altitude ranges under 50 are widened equally on both sides to 50, so small bumps are not
		// stretched to full height: 1000..1020 becomes 985..1035.
		float elevationSpan = maxElevation-minElevation;
		if (elevationSpan < 50) {
			float elevationPadding = (50.0f-elevationSpan)/2.0f;
			this.maxElevation = maxElevation+elevationPadding;
			this.minElevation = minElevation-elevationPadding;
		}
		
		if(chartView != null){
			chartView.setValueRange(maxElevation, minElevation, maxGrade, minGrade);
		}
		// These positions are snapped against points from the last drawn frame, since points is
		// rebuilt only in onDraw.
		lastStartPos = findNearestPoint(0, points);
		this.lastFinishPos = findNearestPoint(getWidth(), points);
		postInvalidate();
	}
	public void setExaChartView(ExaV2ChartView chart) {
		this.chartView = chart;
	}
	public void setListener(CutListener listener) {
		this.listener = listener;
	}
	public void setRangeMode(RangeMode type) {
		this.rangeMode = type;
	}
	/**
	 * CUT opens the range to the whole width; DIVIDE puts the split at the integer half of the
	 * width with the end at the right edge; other modes leave the raw positions unchanged.
	 */
	public void setSessionCutType(SplitMode cutType) {
		this.cutType = cutType;
		
		if(cutType == SplitMode.CUT){
			this.rangeStartX = 0;
			this.rangeEndX = viewWidth;
		}else if(cutType == SplitMode.DIVIDE){
			this.rangeStartX = viewWidth/2;
			this.rangeEndX = viewWidth;
		}
		lastStartPos = findNearestPoint((float) rangeStartX, points);
		this.lastFinishPos = findNearestPoint((float) rangeEndX, points);
		invalidate();
	}
	
	/**
	 * Receives the index and point under each snapped handle; both methods run on every onDraw
	 * while there is data.
	 */
	public interface CutListener {
		void onStartChanged(int i, TrackPoint wp);
		void onFinishChanged(int i, TrackPoint wp);
	}
	
}
