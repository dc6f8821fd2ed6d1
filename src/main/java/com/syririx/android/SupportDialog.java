/*
 * Restyles an existing vertical menu layout and appends a support button that opens a full-screen
 * overlay card with a message, a button that opens an external donation link, and a close button.
 * attach tightens the menu's existing children, then adds a spacer and the button; the button's
 * click handler calls showOverlay. showOverlay builds the overlay only on the first click, stores
 * it in a one-slot array shared with that handler, and on later clicks shows the stored overlay
 * again. The remaining helpers return hand-drawn Drawables whose sizes scale with the screen
 * density factor d.
 */
package com.syririx.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/** Support overlay with a PayPal link, attached below an existing menu layout. */
public final class SupportDialog {
    /**
     * Opened with ACTION_VIEW when the link pill in the overlay is tapped.
     */
    private static final String PAYPAL_URL = "https://paypal.me/exampleuser";

    /**
     * Mutates body in place: children are shrunk or re-padded by type before the new views are
     * appended, so calling it twice on the same body adds a second spacer and button.
     */
    public static void attach(final Activity activity, final FrameLayout root, LinearLayout body) {
        // Converts dp to pixels; for example, on a screen where d is 2, 26dp becomes 52 pixels.
        final float d = activity.getResources().getDisplayMetrics().density;
        for (int i = 0; i < body.getChildCount(); i++) {
            View child = body.getChildAt(i);
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                // getTextSize is in pixels but setTextSize takes sp, so at d = 2 a 60 px title
                // (over the 52 px limit) becomes 25sp, or 50 px at a font scale of 1.
                if (tv.getTextSize() > 26f * d) {
                    tv.setTextSize(25f);
                }
                // Only text rows whose bottom padding is already at least 10dp get their top and
                // bottom padding reduced to 8dp; smaller paddings are left alone.
                if (tv.getPaddingBottom() >= Math.round(10f * d)) {
                    tv.setPadding(tv.getPaddingLeft(), Math.round(8f * d),
                        tv.getPaddingRight(), Math.round(8f * d));
                }
            } else if (child instanceof LinearLayout) {
                child.setPadding(child.getPaddingLeft(), Math.round(8f * d),
                    child.getPaddingRight(), Math.round(8f * d));
            } else if (child.getLayoutParams() != null && child.getLayoutParams().height > Math.round(6f * d)) {
                child.getLayoutParams().height = Math.round(6f * d);
            }
        }

        View spacer = new View(activity);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(1, Math.round(6f * d)));
        body.addView(spacer);

        TextView btn = new TextView(activity);
        btn.setText("♥  Apoyar");
        btn.setTextColor(Color.parseColor("#E5B45B"));
        btn.setTextSize(12.5f);
        btn.setTypeface(Typeface.SERIF, Typeface.BOLD);
        btn.setGravity(Gravity.CENTER);
        btn.setSingleLine(true);
        // Uses the framed box drawable with 12dp corners and the four corner arcs turned on.
        btn.setBackground(gothicGoldBox("#D9111620", "#C8A252", 12, true, d));
        btn.setPadding(Math.round(12f * d), Math.round(8f * d), Math.round(12f * d), Math.round(8f * d));
        // One-slot array lets the click lambda hold the overlay once it exists, so every tap after
        // the first reuses the same overlay instead of adding another one to root.
        final FrameLayout[] overlayHolder = new FrameLayout[1];
        btn.setOnClickListener(v -> showOverlay(activity, root, overlayHolder, d));
        body.addView(btn, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Either reshows the cached overlay or builds the whole view tree once, adds it to root, and
     * stores it in holder[0] as its last step.
     */
    private static void showOverlay(final Activity activity, final FrameLayout root,
                                     final FrameLayout[] holder, final float d) {
        // Reuse path: bringToFront puts the overlay above any views added to root after it, and
        // requestFocus is needed so the back-key listener receives events again.
        if (holder[0] != null) {
            holder[0].setVisibility(View.VISIBLE);
            holder[0].bringToFront();
            holder[0].requestFocus();
            return;
        }

        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(Color.parseColor("#B806080D"));
        // Being clickable and focusable makes the overlay consume touches meant for the menu
        // underneath; focus in touch mode lets it take focus after a tap so it can get key events.
        overlay.setClickable(true);
        overlay.setFocusable(true);
        overlay.setFocusableInTouchMode(true);
        // Taps on the dimmed area dismiss the overlay by hiding it, so the cached instance can be
        // shown again later.
        overlay.setOnClickListener(v -> overlay.setVisibility(View.GONE));
        overlay.setOnKeyListener((v, keyCode, event) -> {
            // Reacting only on ACTION_UP hides the overlay once per press; returning true consumes
            // the back key so it does not also reach the activity.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                overlay.setVisibility(View.GONE);
                return true;
            }
            return false;
        });

        FrameLayout box = new FrameLayout(activity);
        box.setLayoutParams(new FrameLayout.LayoutParams(
            Math.round(360f * d), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A clickable card consumes taps inside it, so those taps never reach the overlay's
        // dismiss listener.
        box.setClickable(true);

        LinearLayout inner = new LinearLayout(activity);
        inner.setOrientation(LinearLayout.VERTICAL);
        inner.setGravity(Gravity.CENTER_HORIZONTAL);
        inner.setBackground(gothicGoldBox("#F5111722", "#C8A252", 14, true, d));
        inner.setPadding(Math.round(20f * d), Math.round(26f * d), Math.round(20f * d), Math.round(16f * d));
        FrameLayout.LayoutParams innerLp = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 18dp top margin drops the card below the top of the box so the 36dp crest, pinned to
        // the top, straddles the card's upper edge: at d = 2, the crest covers y 0 to 72 px and
        // the card starts at 36 px.
        innerLp.topMargin = Math.round(18f * d);
        box.addView(inner, innerLp);

        ImageView crest = new ImageView(activity);
        crest.setImageDrawable(makeCrownCrestDrawable(d));
        // Added after inner, so it draws over the card's border.
        box.addView(crest, new FrameLayout.LayoutParams(
            Math.round(56f * d), Math.round(36f * d), Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        TextView title = new TextView(activity);
        title.setText("Apoya a Wonderland Port");
        title.setTextColor(Color.parseColor("#E5B45B"));
        title.setTextSize(17.5f);
        title.setTypeface(Typeface.SERIF, Typeface.BOLD);
        title.setGravity(Gravity.CENTER);
        inner.addView(title);

        ImageView divider = new ImageView(activity);
        divider.setImageDrawable(makeHeartDividerDrawable(d));
        LinearLayout.LayoutParams divLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, Math.round(16f * d));
        divLp.topMargin = Math.round(4f * d);
        divLp.bottomMargin = Math.round(6f * d);
        inner.addView(divider, divLp);

        TextView body = new TextView(activity);
        body.setText("Este proyecto se hizo con mucho cariño por uno de mis juegos favoritos.\n\nEn el futuro haré más ports mientras nos llega algo como Peanuts Native para Xbox, pero por ahora quiero seguir apoyando a la comunidad con mis ports.\n\nSi quieres apoyarme, eres bienvenido.");
        body.setTextColor(Color.parseColor("#E8EDF5"));
        body.setTextSize(12f);
        // Adds 2dp in pixels on top of a 1.05 line-height multiplier.
        body.setLineSpacing(2f * d, 1.05f);
        body.setGravity(Gravity.CENTER);
        body.setPadding(Math.round(4f * d), 0, Math.round(4f * d), Math.round(14f * d));
        inner.addView(body);

        LinearLayout actions = new LinearLayout(activity);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setGravity(Gravity.CENTER);

        LinearLayout paypal = new LinearLayout(activity);
        paypal.setOrientation(LinearLayout.HORIZONTAL);
        paypal.setGravity(Gravity.CENTER);
        paypal.setBackground(roundPill("#E6131A26", "#C8A252", 18, d));
        paypal.setPadding(Math.round(14f * d), Math.round(9f * d), Math.round(16f * d), Math.round(9f * d));
        ImageView ppIcon = new ImageView(activity);
        ppIcon.setImageDrawable(makePaypalDrawable(16f * d));
        LinearLayout.LayoutParams ppIconLp = new LinearLayout.LayoutParams(Math.round(16f * d), Math.round(16f * d));
        ppIconLp.rightMargin = Math.round(8f * d);
        paypal.addView(ppIcon, ppIconLp);
        TextView ppText = new TextView(activity);
        ppText.setText("Apoyar");
        ppText.setTextColor(Color.parseColor("#E5B45B"));
        ppText.setTextSize(13f);
        ppText.setTypeface(Typeface.SERIF, Typeface.BOLD);
        paypal.addView(ppText);
        // startActivity throws when no installed app handles the link; the catch shows a short
        // toast in place of a crash.
        paypal.setOnClickListener(v -> {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PAYPAL_URL)));
            } catch (Exception e) {
                Toast.makeText(activity, "No se pudo abrir el navegador", Toast.LENGTH_SHORT).show();
            }
        });

        TextView close = new TextView(activity);
        close.setText("Cerrar");
        close.setTextColor(Color.parseColor("#D8DEE9"));
        close.setTextSize(13f);
        close.setTypeface(Typeface.SERIF, Typeface.NORMAL);
        close.setGravity(Gravity.CENTER);
        close.setBackground(roundPill("#D9161C26", "#646E7D", 18, d));
        close.setPadding(Math.round(16f * d), Math.round(9f * d), Math.round(16f * d), Math.round(9f * d));
        // Hides the overlay in the same way as the outside tap and the back key, so the next
        // button click goes down the reuse path.
        close.setOnClickListener(v -> overlay.setVisibility(View.GONE));

        // Both buttons share the row equally via weight 1.
        LinearLayout.LayoutParams ppLp = new LinearLayout.LayoutParams(
            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        // The gap is set only on the left pill's right side, so a single 10dp space separates the
        // two buttons.
        ppLp.rightMargin = Math.round(10f * d);
        actions.addView(paypal, ppLp);
        actions.addView(close, new LinearLayout.LayoutParams(
            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        inner.addView(actions, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        overlay.addView(box);
        // MATCH_PARENT on both axes makes the overlay cover the whole root, which is needed for
        // its dimming and tap-to-dismiss to reach every edge.
        root.addView(overlay, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.requestFocus();
        holder[0] = overlay;
    }

    /**
     * Stroke width is the density rounded to whole pixels with a floor of 1: d = 0.75 gives 1 px,
     * and d = 2.625 gives 3 px.
     */
    private static GradientDrawable roundPill(String fill, String stroke, int radiusDp, float d) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(Color.parseColor(fill));
        g.setCornerRadius(radiusDp * d);
        g.setStroke(Math.max(1, Math.round(d)), Color.parseColor(stroke));
        return g;
    }

    /**
     * Returns a rounded box filled with one color and outlined in the other; with showCorners set,
     * it also draws a quarter-circle arc at each corner.
     */
    private static Drawable gothicGoldBox(final String fillColor, final String goldHex,
                                          final int radiusDp, final boolean showCorners, final float d) {
        final int fill = Color.parseColor(fillColor);
        final int gold = Color.parseColor(goldHex);
        final float r = radiusDp * d;
        final float stroke = Math.max(1f, d);
        final float cSize = 12f * d;
        final float inset = 4f * d;
        return new Drawable() {
            @Override public void draw(Canvas canvas) {
                // The rectangle is inset by the stroke width on every side because a stroke is
                // centered on its path; without the inset, half of the outline would fall outside
                // the bounds and be clipped.
                RectF outer = new RectF(stroke, stroke, getBounds().width() - stroke, getBounds().height() - stroke);
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.FILL);
                p.setColor(fill);
                // The same Paint fills first and is then switched to stroke, so the outline is
                // drawn over the fill's edge.
                canvas.drawRoundRect(outer, r, r, p);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(stroke);
                p.setColor(gold);
                canvas.drawRoundRect(outer, r, r, p);
                if (showCorners) {
                    float w = getBounds().width();
                    float h = getBounds().height();
                    // Angles run clockwise from 3 o'clock, so 180 to 270 is the top-left quarter,
                    // 270 to 360 the top-right, 90 to 180 the bottom-left and 0 to 90 the
                    // bottom-right; at d = 2 the top-left arc sits in the square from (8, 8) to
                    // (32, 32).
                    canvas.drawArc(new RectF(inset, inset, inset + cSize, inset + cSize), 180f, 90f, false, p);
                    canvas.drawArc(new RectF(w - inset - cSize, inset, w - inset, inset + cSize), 270f, 90f, false, p);
                    canvas.drawArc(new RectF(inset, h - inset - cSize, inset + cSize, h - inset), 90f, 90f, false, p);
                    canvas.drawArc(new RectF(w - inset - cSize, h - inset - cSize, w - inset, h - inset), 0f, 90f, false, p);
                }
            }
            @Override public void setAlpha(int alpha) {}
            @Override public void setColorFilter(ColorFilter colorFilter) {}
            // TRANSLUCENT tells the framework the drawable does not cover its bounds, so content
            // behind it is still drawn.
            @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
        };
    }

    /**
     * Draws a filled, outlined disc with a seven-point crown on top of it, all placed as fractions
     * of the view's size so it scales with the crest's layout size.
     */
    private static Drawable makeCrownCrestDrawable(final float d) {
        return new Drawable() {
            @Override public void draw(Canvas canvas) {
                float w = getBounds().width();
                float h = getBounds().height();
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.parseColor("#111722"));
                // The disc is centered at 0.62h with radius 0.52h, so it reaches 0.10h from the
                // top and extends 0.14h past the bottom edge.
                canvas.drawCircle(w / 2f, h * 0.62f, h * 0.52f, p);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(Math.max(1.5f, d));
                p.setColor(Color.parseColor("#C8A252"));
                canvas.drawCircle(w / 2f, h * 0.62f, h * 0.52f, p);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.parseColor("#E5B45B"));
                Path path = new Path();
                // The crown outline runs from the left base up through peaks at 0.24w, 0.50w and
                // 0.76w, with dips at 0.39w and 0.61w, then closes along the base at 0.72h.
                path.moveTo(w * 0.28f, h * 0.72f);
                path.lineTo(w * 0.24f, h * 0.36f);
                path.lineTo(w * 0.39f, h * 0.54f);
                path.lineTo(w * 0.50f, h * 0.28f);
                path.lineTo(w * 0.61f, h * 0.54f);
                path.lineTo(w * 0.76f, h * 0.36f);
                path.lineTo(w * 0.72f, h * 0.72f);
                path.close();
                canvas.drawPath(path, p);
                // The dots sit slightly above each peak (0.33h against 0.36h, and 0.24h against
                // 0.28h), and their radius is fixed in dp rather than scaled with the view.
                canvas.drawCircle(w * 0.24f, h * 0.33f, d * 1.5f, p);
                canvas.drawCircle(w * 0.50f, h * 0.24f, d * 2f, p);
                canvas.drawCircle(w * 0.76f, h * 0.33f, d * 1.5f, p);
            }
            @Override public void setAlpha(int alpha) {}
            @Override public void setColorFilter(ColorFilter colorFilter) {}
            @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
        };
    }

    private static Drawable makeHeartDividerDrawable(final float d) {
        return new Drawable() {
            @Override public void draw(Canvas canvas) {
                float w = getBounds().width();
                float h = getBounds().height();
                // Lines stop at 0.45w and resume at 0.55w, leaving a center gap of a tenth of the
                // width for the heart; the dots at 0.43w and 0.57w sit just inside the line ends.
                float y = h / 2f;
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setColor(Color.parseColor("#C8A252"));
                // The default Paint style is FILL; drawLine still uses the stroke width, and the
                // two dots come out as filled circles.
                p.setStrokeWidth(Math.max(1f, d));
                canvas.drawLine(w * 0.10f, y, w * 0.45f, y, p);
                canvas.drawLine(w * 0.55f, y, w * 0.90f, y, p);
                canvas.drawCircle(w * 0.43f, y, d * 1.5f, p);
                canvas.drawCircle(w * 0.57f, y, d * 1.5f, p);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.parseColor("#E5B45B"));
                // Heart scale is 5dp, so at d = 2 the tip falls 9.5 px below the center line.
                drawHeartPath(canvas, w / 2f, y, 5f * d, p);
            }
            @Override public void setAlpha(int alpha) {}
            @Override public void setColorFilter(ColorFilter colorFilter) {}
            @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
        };
    }

    @SuppressWarnings("unused")
    private static Drawable makeHeartDrawable(final String hex, final float size) {
        final int color = Color.parseColor(hex);
        return new Drawable() {
            @Override public void draw(Canvas canvas) {
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.FILL);
                p.setColor(color);
                drawHeartPath(canvas, getBounds().width() / 2f, getBounds().height() / 2f, size * 0.45f, p);
            }
            @Override public void setAlpha(int alpha) {}
            @Override public void setColorFilter(ColorFilter colorFilter) {}
            @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
        };
    }

    /**
     * Builds a heart from two cubic curves that go from the bottom tip to the top notch and back,
     * with control points mirrored about cx so both lobes match; the tip is at cy + 0.95s and the
     * notch at cy - 0.35s.
     */
    private static void drawHeartPath(Canvas c, float cx, float cy, float s, Paint p) {
        Path path = new Path();
        path.moveTo(cx, cy + s * 0.95f);
        path.cubicTo(cx - s * 1.40f, cy + s * 0.05f, cx - s * 0.80f, cy - s * 1.05f, cx, cy - s * 0.35f);
        path.cubicTo(cx + s * 0.80f, cy - s * 1.05f, cx + s * 1.40f, cy + s * 0.05f, cx, cy + s * 0.95f);
        path.close();
        c.drawPath(path, p);
    }

    /**
     * Coordinates are in absolute pixels from the canvas origin as multiples of s, not from
     * getBounds(), so the icon fits only when its view is s pixels square, as the 16dp icon layout
     * is.
     */
    private static Drawable makePaypalDrawable(final float s) {
        return new Drawable() {
            @Override public void draw(Canvas canvas) {
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.parseColor("#00457C"));
                Path dark = new Path();
                // The dark shape is the light shape moved 0.12s right and 0.10s down, and the
                // light one is drawn second so it overlaps the dark one.
                dark.moveTo(s * 0.32f, s * 0.92f);
                dark.lineTo(s * 0.44f, s * 0.22f);
                dark.lineTo(s * 0.74f, s * 0.22f);
                dark.quadTo(s * 0.94f, s * 0.22f, s * 0.88f, s * 0.46f);
                dark.quadTo(s * 0.82f, s * 0.66f, s * 0.60f, s * 0.66f);
                dark.lineTo(s * 0.48f, s * 0.66f);
                dark.lineTo(s * 0.44f, s * 0.92f);
                dark.close();
                canvas.drawPath(dark, p);
                p.setColor(Color.parseColor("#0079C1"));
                Path light = new Path();
                light.moveTo(s * 0.20f, s * 0.82f);
                light.lineTo(s * 0.32f, s * 0.12f);
                light.lineTo(s * 0.64f, s * 0.12f);
                light.quadTo(s * 0.84f, s * 0.12f, s * 0.78f, s * 0.36f);
                light.quadTo(s * 0.72f, s * 0.56f, s * 0.50f, s * 0.56f);
                light.lineTo(s * 0.38f, s * 0.56f);
                light.lineTo(s * 0.34f, s * 0.82f);
                light.close();
                canvas.drawPath(light, p);
            }
            @Override public void setAlpha(int alpha) {}
            @Override public void setColorFilter(ColorFilter colorFilter) {}
            @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
        };
    }
}
