/*
 * Paints a rounded button entirely on the canvas, layering a drop shadow, a background, a border,
 * an optional animated glow and a centred label with an optional icon. The background is either a
 * procedurally generated brushed-metal bitmap with radial shading or a vertical two-colour
 * gradient. onDraw recomputes the stroke bounds on every frame and calls the layer methods in a
 * fixed order, so each layer paints over the ones before it. startGlowAnimation runs a rotation
 * animator that drives currentAngle and highlightAlpha and then hands off to a fade-out animator.
 * Both animators set the animating and fading flags that onDraw checks before drawing the glow.
 * Setters change a field and invalidate, and the texture setters also drop the cached bitmap so it
 * is rebuilt on the next draw.
 */
package com.dranotia.skitracker.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.dranotia.skitracker.R;

import app.styles.StyleableAttrs;

import java.util.Random;

/**
 * The constructor clears the view background and enables drawing, so everything visible comes from
 * onDraw and the helpers below.
 */
public class HighlightGlowButton extends AppCompatButton {
    /**
     * SWEEP_MOVING draws a rotating sweep gradient in drawSweepGlow. GRADIENT_FULL draws the
     * single highlight colour as stacked blurred strokes in drawGradientGlow.
     */
    public enum GlowMode {SWEEP_MOVING, GRADIENT_FULL}

    private Paint borderPaint;
    private Paint highlightPaint;
    private Paint glowPaint;
    private Paint gradientPaint;
    private Paint backdropPaint;
    private Paint textPaint;
    /**
     * Both rects are reused on every frame instead of being allocated, and onDraw resets both to
     * the same rectangle before any layer is drawn.
     */
    private RectF bounds;
    private RectF innerBounds;
    private float highlightWidth;
    private float cornerRadius;
    private float borderWidth;
    private int backgroundColor;
    private int staticBorderColor = Color.parseColor("#0D5A8C");
    private int staticHighlightColor = Color.parseColor("#3FA9E6");
    private int highlightColor = Color.parseColor("#8FD3FF");
    /**
     * Rotation of the sweep gradient, in degrees. The rotation animator sets it from 0 to 360, the
     * fade-out keeps adding to it, and the fade end resets it to 0.
     */
    private float currentAngle = 0f;
    /**
     * Glow strength from 0 to 1, multiplied into paint alphas and used as the blend ratio while
     * fading.
     */
    private float highlightAlpha = 0f;
    /**
     * Stays true from startGlowAnimation until the fade-out ends. onDraw draws the glow while this
     * or fading is true, and startGlowAnimation ignores calls while either flag is set.
     */
    private boolean animating = false;
    private boolean fading = false;
    /**
     * When non-null, this bitmap is drawn to the left of the label. When null, only the text is
     * drawn.
     */
    private Bitmap iconBitmap;
    private float iconGap;
    private float horizontalInset;
    private Paint bitmapPaint;
    private Paint texturePaint;
    private Paint overlayPaint;
    /**
     * Bound to the main looper. cancelPendingCallbacks clears every message it holds.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint backgroundPaint;
    private float glassBlurRadius = 40f;
    private boolean glassEffect = false;
    /**
     * Cached background texture. It is rebuilt whenever it is null or its size differs from the
     * truncated size of innerBounds.
     */
    private Bitmap aluminumTexture;
    private float aluminumAngle = 0f;
    /**
     * initFromAttributes overwrites this default with backgroundColor.
     */
    private int aluminumBaseColor = Color.argb(255, 180, 180, 185);
    private ValueAnimator rotationAnimator;
    private ValueAnimator fadeAnimator;
    // Shadow
    private float shadowElevation = 12f;
    private float shadowOffsetX = 5f;

    private float shadowOffsetY = 3f;
    private int shadowColor = Color.argb(180, 6, 45, 80);
    // Gradient
    private float gradientCenterX = 0.5f;
    private float gradientCenterY = 0.5f;
    private float gradientRadius = 0.7f;
    // Sweep gradient
    private int[] sweepColors;
    private float[] sweepPositions;
    private GlowMode glowMode = GlowMode.SWEEP_MOVING;
    // Inset shadow
    private boolean insetShadowEnabled = false;
    private int insetShadowColor = Color.argb(120, 0, 0, 0);
    /**
     * Height of the inset bands in pixels. initFromAttributes sets it to 8dp.
     */
    private float insetShadowSize = 0f;

    /**
     * Only the XML inflation constructor exists. attrs may be null, and initFromAttributes then
     * keeps its resource defaults.
     */
    public HighlightGlowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    /**
     * Linear per-channel mix: ratio 1 gives color1 and ratio 0 gives color2. For example, red 200
     * and red 100 at ratio 0.25 give 200*0.25 + 100*0.75 = 125. The casts truncate toward zero.
     */
    private int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float a = (Color.alpha(color1) * ratio) + (Color.alpha(color2) * inverseRatio);
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    private void drawBackgroundLayer(Canvas canvas) {
        if (glassEffect) {
            drawGlassBackground(canvas);
        } else {
            drawGradientBackground(canvas);
        }
    }

    /**
     * The fill radius is the corner radius minus the border and 2px, so the fill sits inside the
     * border's curve, and it is clamped at 0. For example, 30dp at density 2 gives 60 - 2 - 2 =
     * 56px.
     */
    private void drawGlassBackground(Canvas canvas) {
        float radius = cornerRadius - borderWidth - 2;
        if (radius < 0) radius = 0;
        if (aluminumTexture == null || aluminumTexture.getWidth() != (int) innerBounds.width() || aluminumTexture.getHeight() != (int) innerBounds.height()) {
            if (aluminumTexture != null) aluminumTexture.recycle();
            aluminumTexture = createRotatedTexture((int) innerBounds.width(), (int) innerBounds.height(), aluminumAngle);
        }
        // Everything up to restore is clipped to the rounded inner rect, so the square corners of
        // the texture bitmap and of the overlays never show.
        canvas.save();
        Path clipPath = new Path();
        clipPath.addRoundRect(innerBounds, radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        canvas.drawBitmap(aluminumTexture, innerBounds.left, innerBounds.top, bitmapPaint);
        float centerX = innerBounds.centerX();
        float centerY = innerBounds.centerY();
        // The radius is 0.75 of the longer side. The shading runs from a faint white centre,
        // through transparent at 45%, to darker edges.
        float glowRadius = Math.max(innerBounds.width(), innerBounds.height()) * 0.75f;
        int[] glowColors = {Color.argb(40, 255, 255, 255), Color.argb(0, 255, 255, 255), Color.argb(60, 0, 0, 0),};
        float[] glowPositions = {0f, 0.45f, 1f};
        RadialGradient glowGradient = new RadialGradient(centerX, centerY, glowRadius, glowColors, glowPositions, Shader.TileMode.CLAMP);
        Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setShader(glowGradient);
        canvas.drawRoundRect(innerBounds, radius, radius, glowPaint);
        // The inset bands are drawn inside the clip, so they follow the rounded corners.
        if (insetShadowEnabled) {
            drawInsetShadow(canvas, innerBounds, radius);
        }
        // A 1px white hairline, inset by 1px, traces the edge just inside the clip.
        RectF innerHighlightBounds = new RectF(innerBounds.left + 1, innerBounds.top + 1, innerBounds.right - 1, innerBounds.bottom - 1);
        float innerRadius = Math.max(0, radius - 1);
        Paint innerHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerHighlightPaint.setStyle(Paint.Style.STROKE);
        innerHighlightPaint.setStrokeWidth(1f);
        innerHighlightPaint.setColor(Color.argb(50, 255, 255, 255));
        canvas.drawRoundRect(innerHighlightBounds, innerRadius, innerRadius, innerHighlightPaint);
        canvas.restore();
    }

    /**
     * Draws one solid stroke at the highlight alpha, then three wider, fainter, blurred strokes.
     * For example, with highlightWidth 4px and alpha 1 the strokes are 6, 12 and 20px wide, with
     * alphas 120, 60 and 25 and blur radii 4.8, 9.6 and 16.
     */
    private void drawGradientGlow(Canvas canvas) {
        float alpha = highlightAlpha;
        Paint smoothBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smoothBorderPaint.setStyle(Paint.Style.STROKE);
        smoothBorderPaint.setStrokeWidth(highlightWidth);
        smoothBorderPaint.setStrokeCap(Paint.Cap.ROUND);
        smoothBorderPaint.setStrokeJoin(Paint.Join.ROUND);
        smoothBorderPaint.setColor(highlightColor);
        smoothBorderPaint.setAlpha((int) (alpha * 255));
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, smoothBorderPaint);
        int[] glowColors = {highlightColor, highlightColor, highlightColor};
        int[] glowAlphas = {(int) (120 * alpha), (int) (60 * alpha), (int) (25 * alpha)};
        float[] glowWidths = {highlightWidth * 1.5f, highlightWidth * 3.0f, highlightWidth * 5.0f};
        for (int i = 0; i < 3; i++) {
            Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            glowPaint.setStyle(Paint.Style.STROKE);
            glowPaint.setStrokeWidth(glowWidths[i]);
            glowPaint.setStrokeCap(Paint.Cap.ROUND);
            glowPaint.setStrokeJoin(Paint.Join.ROUND);
            glowPaint.setColor(glowColors[i]);
            glowPaint.setAlpha(glowAlphas[i]);
            glowPaint.setMaskFilter(new BlurMaskFilter(glowWidths[i] * 0.8f, BlurMaskFilter.Blur.NORMAL));
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, glowPaint);
        }
    }

    /**
     * The matrix rotates the sweep about the view centre by currentAngle, which makes the bright
     * arc travel around the border as the animator advances. highlightPaint and glowPaint are
     * shared fields, and their shader is replaced on every call.
     */
    private void drawSweepGlow(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        SweepGradient sweep = new SweepGradient(centerX, centerY, sweepColors, sweepPositions);
        Matrix matrix = new Matrix();
        matrix.setRotate(currentAngle, centerX, centerY);
        sweep.setLocalMatrix(matrix);
        // During fade-out each stop is blended toward staticHighlightColor by highlightAlpha: at
        // alpha 1 the colours are unchanged, and at 0 every stop equals staticHighlightColor. The
        // stroke and glow alphas shrink at the same time.
        if (fading) {
            int[] fadingColors = new int[sweepColors.length];
            for (int i = 0; i < sweepColors.length; i++) {
                fadingColors[i] = blendColors(sweepColors[i], staticHighlightColor, highlightAlpha);
            }
            SweepGradient fadingSweep = new SweepGradient(centerX, centerY, fadingColors, sweepPositions);
            fadingSweep.setLocalMatrix(matrix);
            highlightPaint.setShader(fadingSweep);
            highlightPaint.setAlpha((int) (highlightAlpha * 255));
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, highlightPaint);
            glowPaint.setShader(fadingSweep);
            glowPaint.setAlpha((int) (highlightAlpha * 150));
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, glowPaint);
        } else {
            // In the steady phase the main stroke is fully opaque, and only the glow and halo
            // scale with highlightAlpha.
            highlightPaint.setShader(sweep);
            highlightPaint.setAlpha(255);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, highlightPaint);
            glowPaint.setShader(sweep);
            glowPaint.setAlpha((int) (highlightAlpha * 180));
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, glowPaint);
            // An extra wide halo with a 15dp blur, drawn only outside the fade-out.
            Paint mostraBlurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mostraBlurPaint.setStyle(Paint.Style.STROKE);
            mostraBlurPaint.setStrokeWidth(highlightWidth * 2.5f);
            mostraBlurPaint.setStrokeCap(Paint.Cap.ROUND);
            mostraBlurPaint.setStrokeJoin(Paint.Join.ROUND);
            mostraBlurPaint.setShader(sweep);
            mostraBlurPaint.setAlpha((int) (highlightAlpha * 60));
            float density = getResources().getDisplayMetrics().density;
            mostraBlurPaint.setMaskFilter(new BlurMaskFilter(15f * density, BlurMaskFilter.Blur.NORMAL));
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, mostraBlurPaint);
        }
    }

    /**
     * The gradient runs from the top to the bottom of the whole view, using the two resource
     * colours. The corner radius is reduced by the border width so the fill sits inside the
     * border.
     */
    private void drawGradientBackground(Canvas canvas) {
        int startColor = ContextCompat.getColor(getContext(), R.color.gradStartColor);
        int endColor = ContextCompat.getColor(getContext(), R.color.gradEndColor);
        LinearGradient backGradient = new LinearGradient(0, 0, 0, getHeight(), new int[]{startColor, endColor}, null, Shader.TileMode.CLAMP);
        Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backPaint.setShader(backGradient);
        canvas.drawRoundRect(innerBounds, cornerRadius - borderWidth, cornerRadius - borderWidth, backPaint);
    }

    /**
     * onDraw never calls super.onDraw, so this is the only place the label is painted. It reads
     * the current text, colour, size and typeface on every frame.
     */
    private void drawText(Canvas canvas) {
        String text = getText().toString();
        Bitmap drawableBitmap = this.iconBitmap;
        if (text.isEmpty() && drawableBitmap == null) return;
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextSize(getTextSize());
        textPaint.setTypeface(getTypeface());
        textPaint.setFakeBoldText(true);
        textPaint.setLetterSpacing(0.075f);
        textPaint.setShadowLayer(2f, 1f, 1f, Color.argb(100, 0, 0, 0));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The line height comes from the font metrics, from top to bottom, rather than from the
        // text's own bounds.
        float textHeight = fm.bottom - fm.top;
        float textWidth = textPaint.measureText(text);
        float iconWidth = 0;
        if (drawableBitmap != null) {
            // The icon is scaled to 80% of the line height while keeping its aspect ratio. For
            // example, with a 50px line and a 100x100 icon the scale is 0.4, the icon is 40px
            // wide, and the content grows by 40 + iconGap.
            float iconScale = (textHeight * 0.8f) / drawableBitmap.getHeight();
            iconWidth = drawableBitmap.getWidth() * iconScale;
            textWidth += iconWidth + iconGap;
        }
        // The icon and text are centred as one block across the full view width. The padding is
        // not used here.
        float startX = (getWidth() - textWidth) / 2;
        // This centres the top-to-bottom metric box vertically. For example, with height 100, top
        // -40 and bottom 10, the line height is 50 and the baseline is 50 + 25 - 10 = 65, so the
        // box spans 25 to 75.
        float baseline = getHeight() / 2f + textHeight / 2f - fm.bottom;
        if (drawableBitmap != null) {
            float iconHeight = textHeight * 0.8f;
            // A scaled copy of the icon is created on every draw.
            Bitmap scaledIcon = Bitmap.createScaledBitmap(drawableBitmap, (int) iconWidth, (int) iconHeight, true);
            float iconY = getHeight() / 2f - iconHeight / 2f;
            Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            iconPaint.setShadowLayer(3f, 1f, 1f, Color.argb(80, 0, 0, 0));
            canvas.drawBitmap(scaledIcon, startX, iconY, iconPaint);
            canvas.drawText(text, startX + iconWidth + iconGap, baseline, textPaint);
        } else {
            canvas.drawText(text, startX, baseline, textPaint);
        }
    }

    /**
     * Fills the same rounded rect three times with gradients. CLAMP extends each end colour, and
     * those end colours are transparent, so only a band at each edge is tinted: a dark top band
     * 1.5×size tall, a left band using black at half the alpha of insetShadowColor (120 gives 60),
     * and a light bottom band.
     */
    private void drawInsetShadow(Canvas canvas, RectF bounds, float radius) {
        float size = insetShadowSize;
        LinearGradient topGradient = new LinearGradient(0, bounds.top, 0, bounds.top + size * 1.5f, new int[]{insetShadowColor, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
        Paint topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topPaint.setShader(topGradient);
        canvas.drawRoundRect(bounds, radius, radius, topPaint);
        LinearGradient leftGradient = new LinearGradient(bounds.left, 0, bounds.left + size, 0, new int[]{Color.argb((int) (Color.alpha(insetShadowColor) * 0.5f), 0, 0, 0), Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
        Paint leftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leftPaint.setShader(leftGradient);
        canvas.drawRoundRect(bounds, radius, radius, leftPaint);

        LinearGradient bottomGradient = new LinearGradient(0, bounds.bottom - size, 0, bounds.bottom, new int[]{Color.TRANSPARENT, Color.argb(60, 255, 255, 255)}, null, Shader.TileMode.CLAMP);
        Paint bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomPaint.setShader(bottomGradient);
        canvas.drawRoundRect(bounds, radius, radius, bottomPaint);
    }

    private void drawGlow(Canvas canvas) {
        if (glowMode == GlowMode.GRADIENT_FULL) {
            drawGradientGlow(canvas);
        } else {
            drawSweepGlow(canvas);
        }
    }

    /**
     * Nothing is drawn when elevation is 0 or less. The blur is 1.2 times the elevation, so the
     * default 4dp at density 2 gives 8px and a 9.6px blur. save and restore undo the translate so
     * later layers are not shifted.
     */
    private void drawShadow(Canvas canvas) {
        if (shadowElevation <= 0) return;
        float radius = cornerRadius - borderWidth - 2;
        if (radius < 0) radius = 0;
        float scale = 1.2f;
        float blur = shadowElevation * scale;
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(shadowColor);
        shadowPaint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        canvas.save();
        canvas.translate(shadowOffsetX, shadowOffsetY);
        canvas.drawRoundRect(innerBounds, radius, radius, shadowPaint);
        canvas.restore();
    }

    /**
     * A second highlight stroke appears only when the border is wider than 2px. It is 40% of the
     * border width and inset by 30% horizontally and 15% vertically. For example, a 5px border
     * gives a 2px highlight inset by 1.5px and 0.75px.
     */
    private void drawBorder(Canvas canvas) {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint);
        if (borderPaint.getStrokeWidth() > 2.0f) {
            Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            highlightPaint.setStyle(Paint.Style.STROKE);
            highlightPaint.setStrokeWidth(borderPaint.getStrokeWidth() * 0.4f);
            highlightPaint.setColor(Color.argb(80, 255, 255, 255));
            RectF topHighlightRect = new RectF(bounds.left + borderPaint.getStrokeWidth() * 0.3f, bounds.top + borderPaint.getStrokeWidth() * 0.15f, bounds.right - borderPaint.getStrokeWidth() * 0.3f, bounds.bottom - borderPaint.getStrokeWidth() * 0.15f);
            canvas.drawRoundRect(topHighlightRect, cornerRadius - 1, cornerRadius - 1, highlightPaint);
        }
    }

    /**
     * The fixed seed makes the texture identical for the same size and colour, so rebuilds do not
     * flicker. The method draws 2×height streaks, then a speckle every 2px, then a vertical light
     * gradient. The work grows with the bitmap's area.
     */
    private Bitmap createAluminumTexture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(aluminumBaseColor);
        int baseR = Color.red(aluminumBaseColor);
        int baseG = Color.green(aluminumBaseColor);
        int baseB = Color.blue(aluminumBaseColor);
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(1.5f);
        Random random = new Random(42);
        for (int i = 0; i < height * 2; i++) {
            int lineAlpha = random.nextInt(30) + 20;
            // nextInt(20) - 10 ranges from -10 to 9, so the factor is between about -0.056 and
            // 0.05. For example, base 180 at -10/180 gives 170. Results are capped at 255.
            float variation = (random.nextInt(20) - 10) / 180f;
            int r = (int) (baseR * (1 + variation));
            int g = (int) (baseG * (1 + variation));
            int b = (int) (baseB * (1 + variation));
            linePaint.setColor(Color.argb(lineAlpha, Math.min(255, r), Math.min(255, g), Math.min(255, b)));
            float y = random.nextFloat() * height;
            float lineLength = (random.nextFloat() * 0.5f + 0.5f) * width;
            // Streaks start between -0.2 and 0.2 of the width and span half to all of it. Their
            // slope shifts the end by less than 1px, so they stay close to horizontal.
            float startX = -width * 0.2f + random.nextFloat() * width * 0.4f;
            float slope = (random.nextFloat() - 0.5f) * 2f;
            canvas.drawLine(startX, y, startX + lineLength, y + slope, linePaint);
        }
        for (int x = 0; x < width; x += 2) {
            for (int y = 0; y < height; y += 2) {
                int speckleAlpha = random.nextInt(8);
                float speckleVariation = (random.nextInt(20) - 10) / 180f;
                int speckleR = Math.min(255, (int) (baseR * (1 + speckleVariation)));
                int speckleG = Math.min(255, (int) (baseG * (1 + speckleVariation)));
                int speckleB = Math.min(255, (int) (baseB * (1 + speckleVariation)));
                Paint speckPaint = new Paint();
                speckPaint.setColor(Color.argb(speckleAlpha, speckleR, speckleG, speckleB));
                canvas.drawPoint(x, y, speckPaint);
            }
        }
        // Gradiente di luce verticale
        int[] lightColors = {Color.argb(0, 0, 0, 0), Color.argb(15, 255, 255, 255), Color.argb(0, 0, 0, 0), Color.argb(20, 0, 0, 0), Color.argb(40, 0, 0, 0)};
        float[] lightPositions = {0.0f, 0.3f, 0.5f, 0.8f, 1.0f};

        LinearGradient topLightGradient = new LinearGradient(0, 0, 0, height, lightColors, lightPositions, Shader.TileMode.CLAMP);
        Paint topLightPaint = new Paint();
        topLightPaint.setShader(topLightGradient);
        canvas.drawRect(0, 0, width, height, topLightPaint);
        return bitmap;
    }

    /**
     * Builds a square texture 1.5 times the longer side, rotates it about its centre, and copies a
     * width×height region at offset (expandedSize - size)/2. For example, 200x80 gives a 300px
     * square with crop offsets 50 and 110. The intermediate bitmaps are recycled after the crop.
     */
    private Bitmap createRotatedTexture(int width, int height, float angle) {
        int expandedSize = (int) (Math.max(width, height) * 1.5f);
        Bitmap expandedTexture = createAluminumTexture(expandedSize, expandedSize);
        Matrix matrix = new Matrix();
        float centerX = expandedSize / 2f;
        float centerY = expandedSize / 2f;
        matrix.postRotate(angle, centerX, centerY);
        Bitmap rotated = Bitmap.createBitmap(expandedTexture, 0, 0, expandedSize, expandedSize, matrix, true);
        int cropX = (expandedSize - width) / 2;
        int cropY = (expandedSize - height) / 2;
        Bitmap cropped = Bitmap.createBitmap(rotated, Math.max(0, cropX), Math.max(0, cropY), Math.min(width, rotated.getWidth()), Math.min(height, rotated.getHeight()));
        expandedTexture.recycle();
        rotated.recycle();
        return cropped;
    }

    /**
     * Order matters here. The resource colours are read before the sweep stops are built, the
     * paints are created before the attributes override border width and colour, and
     * aluminumBaseColor is copied only after the attributes are applied. Sizes are given in dp and
     * multiplied by density.
     */
    private void initFromAttributes(AttributeSet attrs) {
        float density = getResources().getDisplayMetrics().density;
        this.staticHighlightColor = ContextCompat.getColor(getContext(), R.color.glowBottom);
        int[] defaultSweepColors = new int[9];
        int centralColor = ContextCompat.getColor(getContext(), R.color.glowCenter);
        this.highlightColor = centralColor;
        horizontalInset = 12f * density;
        iconGap = 8f * density;
        cornerRadius = 30f * density;
        borderWidth = 1f * density;
        highlightWidth = 2f * density;
        int bottomColor = this.staticHighlightColor;
        // It mixes centralColor and highlightColor channels, which is equivalent because the two
        // were just made equal.
        int bottomFading40 = Color.argb(180, Color.red(centralColor), Color.green(this.highlightColor), Color.blue(this.highlightColor));
        int white = Color.argb(255, 255, 255, 255);
        int topFading80 = Color.argb(180, Color.red(this.highlightColor), Color.green(this.highlightColor), Color.blue(this.highlightColor));
        int topColor = this.highlightColor;
        int bottomColorRepeated = this.staticHighlightColor;
        defaultSweepColors[0] = bottomColor;
        defaultSweepColors[1] = bottomColor;
        defaultSweepColors[2] = centralColor;
        defaultSweepColors[3] = bottomFading40;
        defaultSweepColors[4] = white;
        defaultSweepColors[5] = topFading80;
        defaultSweepColors[6] = topColor;
        defaultSweepColors[7] = bottomColorRepeated;
        defaultSweepColors[8] = bottomColorRepeated;
        sweepColors = defaultSweepColors;
        sweepPositions = new float[]{0f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f};
        glassBlurRadius = 15f * density;
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1.5f * density);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setColor(Color.argb(60, 255, 255, 255));
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setColor(staticBorderColor);
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(highlightWidth);
        highlightPaint.setStrokeCap(Paint.Cap.ROUND);
        highlightPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeWidth(highlightWidth * 1.2f);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setMaskFilter(new BlurMaskFilter(10 * density, BlurMaskFilter.Blur.NORMAL));
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint.setStyle(Paint.Style.FILL);
        backdropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backdropPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bounds = new RectF();
        innerBounds = new RectF();
        backgroundColor = ContextCompat.getColor(getContext(), R.color.backGroundColor);
        staticBorderColor = ContextCompat.getColor(getContext(), R.color.glowIdleBorder);
        borderPaint.setColor(staticBorderColor);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setStyle(Paint.Style.FILL);
        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setStyle(Paint.Style.FILL);
        aluminumAngle = 0;
        shadowElevation = 4f * density;
        shadowOffsetX = 2f * density;
        shadowOffsetY = 4f * density;
        insetShadowSize = 8f * density;
        texturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        texturePaint.setStyle(Paint.Style.FILL);
        if (attrs != null) {
            // Index 2 is the corner radius, 0 is the border width and 1 is the background colour
            // of StyleableAttrs.glowButtonAttrs. The finally block recycles the array even if a
            // lookup throws.
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.glowButtonAttrs);
            try {
                cornerRadius = a.getDimension(2, cornerRadius);
                borderWidth = a.getDimension(0, borderWidth);
                // The paint was created with the default width, so it must be updated whenever
                // borderWidth changes.
                borderPaint.setStrokeWidth(borderWidth);
                backgroundColor = a.getColor(1, backgroundColor);
            } finally {
                a.recycle();
            }
        }
        aluminumBaseColor = backgroundColor;
        // Without setWillNotDraw(false), onDraw might be skipped. Clearing the background removes
        // the default button drawable beneath the custom layers.
        setWillNotDraw(false);
        setBackground(null);
        setTextColor(Color.WHITE);
        // The padding is 18dp vertically and 12 + 28 = 40dp horizontally. The base class uses it
        // when measuring, while drawText centres without it.
        int paddingV = (int) (18 * density);
        int paddingH = (int) (horizontalInset + 28 * density);
        setPadding(paddingH, paddingV, paddingH, paddingV);
    }

    /**
     * Animates alpha from 1 to 0 over 800ms with deceleration. Each frame adds alpha×3 degrees, so
     * the spin slows as the glow dims; at alpha 0.5 it advances 1.5 degrees per frame.
     */
    private void startFadeOut() {
        fading = true;
        fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeAnimator.setDuration(800);
        fadeAnimator.setInterpolator(new DecelerateInterpolator());
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                highlightAlpha = alpha;
                currentAngle += alpha * 3f;
                invalidate();
            }
        });
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                fading = false;
                highlightAlpha = 0f;
                currentAngle = 0;
                invalidate();
            }
        });
        fadeAnimator.start();
    }

    /**
     * Rebuilds the nine stops in the same layout as initFromAttributes from the current highlight
     * and static colours. The positions are left unchanged, so the lengths still match.
     */
    private void updateSweepColors() {
        int bottomColor = staticHighlightColor;
        int bottomFading40 = Color.argb(180, Color.red(highlightColor), Color.green(highlightColor), Color.blue(highlightColor));
        int white = Color.argb(255, 255, 255, 255);
        int topFading80 = Color.argb(180, Color.red(highlightColor), Color.green(highlightColor), Color.blue(highlightColor));
        int topColor = highlightColor;
        int bottomColorRepeated = staticHighlightColor;
        sweepColors = new int[]{bottomColor, bottomColor, highlightColor, bottomFading40, white, topFading80, topColor, bottomColorRepeated, bottomColorRepeated};
    }

    public float getCurrentAngle() {
        return currentAngle;
    }

    public GlowMode getGlowMode() {
        return glowMode;
    }

    public float getHighlightAlpha() {
        return highlightAlpha;
    }

    /**
     * Stops the handler messages and both animators, so their listeners stop updating the view
     * after it leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelPendingCallbacks();
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
    }

    /**
     * The strokes are centred on the rect edges, so the rect is inset by half the wider stroke to
     * keep them inside the view. For example, a 2px border and a 4px highlight give an inset of 2.
     * The layers are drawn in order: shadow, background, border, glow, then text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float strokeOffset = Math.max(borderWidth, highlightWidth) / 2f;
        bounds.set(strokeOffset, strokeOffset, getWidth() - strokeOffset, getHeight() - strokeOffset);
        innerBounds.set(strokeOffset, strokeOffset, getWidth() - strokeOffset, getHeight() - strokeOffset);
        drawShadow(canvas);
        drawBackgroundLayer(canvas);
        drawBorder(canvas);
        if (animating || fading) {
            drawGlow(canvas);
        }
        drawText(canvas);
    }

    /**
     * Dropping the cached texture forces drawGlassBackground to rebuild it with the new angle.
     */
    public void setAluminumAngle(float angle) {
        this.aluminumAngle = angle;
        if (aluminumTexture != null) {
            aluminumTexture.recycle();
            aluminumTexture = null;
        }
        invalidate();
    }

    /**
     * Dropping the cached texture forces a rebuild with the new base colour.
     */
    public void setAluminumBaseColor(int color) {
        this.aluminumBaseColor = color;
        if (aluminumTexture != null) {
            aluminumTexture.recycle();
            aluminumTexture = null;
        }
        invalidate();
    }

    /**
     * Stores the colour and redraws without calling the base implementation, so no background
     * drawable is set. aluminumBaseColor keeps its earlier value.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    /**
     * The width is in pixels. It also shifts the fill radii that subtract borderWidth.
     */
    public void setBorderWidth(float width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    public void setCurrentAngle(float angle) {
        currentAngle = angle;
        invalidate();
    }

    public void setGlassBlurRadius(float radius) {
        glassBlurRadius = radius;
        invalidate();
    }

    /**
     * Enabling the effect sets the radius back to 15dp, and disabling it sets the radius to 0.
     */
    public void setGlassEffect(boolean enabled) {
        this.glassEffect = enabled;
        if (!enabled) {
            this.glassBlurRadius = 0f;
        } else {
            this.glassBlurRadius = 15f * getResources().getDisplayMetrics().density;
        }
        invalidate();
    }

    public void setGlowMode(GlowMode mode) {
        this.glowMode = mode;
        invalidate();
    }

    /**
     * While an animator is running, its next update overwrites this value.
     */
    public void setHighlightAlpha(float alpha) {
        highlightAlpha = alpha;
        invalidate();
    }

    /**
     * Overrides TextView's selection highlight setter without calling super. Here the value
     * becomes the glow colour and the sweep stops are rebuilt.
     */
    @Override
    public void setHighlightColor(int color) {
        highlightColor = color;
        updateSweepColors();
        invalidate();
    }

    /**
     * The glow stroke becomes 1.5 times the width, whereas initFromAttributes used 1.2 times.
     */
    public void setHighlightWidth(float width) {
        highlightWidth = width;
        highlightPaint.setStrokeWidth(width);
        glowPaint.setStrokeWidth(width * 1.5f);
        invalidate();
    }

    /**
     * The resource is decoded at full size, and drawText scales it on every draw.
     */
    public void setIcon(int resId) {
        this.iconBitmap = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    public void setIcon(Bitmap bitmap) {
        this.iconBitmap = bitmap;
        invalidate();
    }

    public void setInsetShadowEnabled(boolean enabled) {
        this.insetShadowEnabled = enabled;
        invalidate();
    }

    public void setShadowColor(int color) {
        this.shadowColor = color;
        invalidate();
    }

    /**
     * Unlike the other size setters, this one takes dp and converts it to pixels.
     */
    public void setShadowElevation(float elevation) {
        this.shadowElevation = elevation * getResources().getDisplayMetrics().density;
        invalidate();
    }

    /**
     * The border is repainted with the new colour. The sweep stops are rebuilt from the highlight
     * colours, not from this one.
     */
    public void setStaticBorderColor(int color) {
        staticBorderColor = color;
        borderPaint.setColor(staticBorderColor);
        updateSweepColors();
        invalidate();
    }

    public void setStaticHighlightColor(int color) {
        staticHighlightColor = color;
        updateSweepColors();
        invalidate();
    }

    /**
     * A null token removes every callback and message queued on this handler.
     */
    public void cancelPendingCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Ignored while a glow or fade is in progress. Otherwise it resets the state, cancels any
     * previous animators, and spins from 0 to 360 degrees linearly over 3s.
     */
    public void startGlowAnimation() {
        if (animating || fading) return;
        animating = true;
        fading = false;
        highlightAlpha = 0f;
        currentAngle = 0;
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        rotationAnimator = ValueAnimator.ofFloat(0f, 360f);
        rotationAnimator.setDuration(3000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float angle = (Float) animation.getAnimatedValue();
                currentAngle = angle;
                // The glow fades in over the first 36 degrees, 10% of the run (300ms); for
                // example, 18 degrees gives alpha 0.5.
                if (angle < 36f) {
                    highlightAlpha = angle / 36f;
                } else {
                    highlightAlpha = 1f;
                }
                invalidate();
            }
        });
        rotationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startFadeOut();
            }
        });
        rotationAnimator.start();
    }
}
