/*
 * Drives MainActivity through Robolectric at xhdpi and checks what SupportDialog.attach does to
 * the menu and to the overlay it adds. Each test calls start first, which builds the activity and
 * caches root, body and density in fields. openOverlay and tap act on those fields and drain the
 * main looper, so posted work has run before anything is asserted. findText locates views by their
 * exact text.
 */
package com.syririx.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Runs each job as a user does: MainActivity started by Robolectric, taps and keys on its views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class SupportDialogTest {
    private Activity activity;
    private FrameLayout root;
    private LinearLayout body;
    /**
     * Display density, 2.0 under the xhdpi qualifier, used to turn dp sizes into the pixel values
     * asserted below.
     */
    private float d;

    private void start() {
        // setup() drives the activity through create, start and resume, so onCreate has already
        // attached the support UI.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The content frame's first child is the FrameLayout that MainActivity set as content
        // view; its first child is the menu.
        root = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        body = (LinearLayout) root.getChildAt(0);
        d = activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Depth-first search that checks a view before its children and returns the first TextView
     * whose text equals the argument exactly, or null if none does; contentEquals lets styled
     * CharSequence text match.
     */
    private static TextView findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private FrameLayout openOverlay() {
        // Exact matching picks the menu's button and not the overlay's plain "Apoyar" label.
        findText(body, "♥  Apoyar").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the overlay is the last child added to root.
        return (FrameLayout) root.getChildAt(root.getChildCount() - 1);
    }

    /**
     * A down and an up at the same point 10 ms apart form a single tap; idling afterwards lets any
     * posted handling finish.
     */
    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startCompactsMenuAndAppendsSupportButton() {
        start();
        TextView title = (TextView) body.getChildAt(0);
        assertEquals("Menú", title.getText().toString());
        // The 30 sp title is expected to be shrunk to 25 sp by attach.
        assertEquals(25f * activity.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01f);
        // Title, then a spacer, then the support button.
        assertEquals(3, body.getChildCount());
        ViewGroup.LayoutParams spacer = body.getChildAt(1).getLayoutParams();
        assertEquals(1, spacer.width);
        // 6 dp at density 2 is 12 px.
        assertEquals(Math.round(6f * d), spacer.height);
        assertEquals("♥  Apoyar", ((TextView) body.getChildAt(2)).getText().toString());
    }

    @Test
    public void tapOpensOverlayOnceAndReusesIt() {
        start();
        FrameLayout overlay = openOverlay();
        assertEquals(2, root.getChildCount());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The overlay must hold focus after each show; the back-key test below relies on key
        // events reaching it.
        assertTrue(overlay.isFocused());
        assertNotNull(findText(overlay, "Apoyar"));
        findText(overlay, "Cerrar").performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        // A second open reuses the same hidden overlay instead of adding another child.
        assertSame(overlay, openOverlay());
        assertEquals(2, root.getChildCount());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(overlay.isFocused());
    }

    @Test
    public void scrimTapAndBackReleaseHideOverlayButPanelTapAndBackPressDoNot() {
        start();
        FrameLayout overlay = openOverlay();
        View box = overlay.getChildAt(0);
        // The panel must sit below the top so there is scrim above it to tap.
        assertTrue(box.getTop() > 0);
        // A tap in the vertical middle of the panel must leave the overlay shown.
        tap(overlay, overlay.getWidth() / 2f, (box.getTop() + box.getBottom()) / 2f);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Halfway between the overlay's top and the panel lands on scrim.
        tap(overlay, overlay.getWidth() / 2f, box.getTop() / 2f);
        assertEquals(View.GONE, overlay.getVisibility());

        openOverlay();
        KeyEvent press = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The press alone is not consumed, so the overlay stays visible.
        assertFalse(overlay.dispatchKeyEvent(press));
        activity.dispatchKeyEvent(press);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The activity tracks the press, so an unconsumed release would finish it.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(activity.isFinishing());
        // Hiding keeps the overlay attached as root's second child, ready for reuse.
        assertSame(overlay, root.getChildAt(1));
    }

    @Test
    public void paypalPillOpensLinkOrShowsToast() {
        start();
        // The overlay's label sits inside the pill, so its parent is the clickable view.
        View pill = (View) findText(openOverlay(), "Apoyar").getParent();
        pill.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://paypal.me/exampleuser", intent.getDataString());

        // With checkActivities on, starting an intent that no activity resolves fails, sending the
        // second click down the toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pill.performClick();
        assertEquals("No se pudo abrir el navegador", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void overlayDrawsGoldOutline() {
        start();
        FrameLayout box = (FrameLayout) openOverlay().getChildAt(0);
        View inner = box.getChildAt(0);
        // Draws the whole tree offscreen; native graphics mode is needed for real pixel output.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The outline is centred on a rect inset by its width, so the row at y = width is solid;
        // x is a quarter across, clear of the crest in the middle.
        int x = box.getLeft() + inner.getLeft() + inner.getWidth() / 4;
        int y = box.getTop() + inner.getTop() + Math.round(d);
        // The sampled pixel must be exactly the outline colour.
        assertEquals(Color.parseColor("#C8A252"), bitmap.getPixel(x, y));
    }

    @Test
    public void attachCompactsEachKindOfChildAtItsBoundary() {
        start();
        LinearLayout menu = new LinearLayout(activity);
        TextView big = new TextView(activity);
        // At density 2 this is 53 px, one pixel over the 26 dp limit, so it is expected to be
        // reduced to 25 sp.
        big.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26f * d + 1f);
        TextView limit = new TextView(activity);
        // Exactly 26 dp (52 px) is the boundary and stays unchanged.
        limit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26f * d);
        TextView padded = new TextView(activity);
        // A bottom padding of 10 dp (20 px) is expected to set both paddings to 8 dp.
        padded.setPadding(0, 0, 0, Math.round(10f * d));
        TextView tight = new TextView(activity);
        // One pixel under 10 dp, with a top of 3 px, leaves both paddings untouched.
        tight.setPadding(0, 3, 0, Math.round(10f * d) - 1);
        LinearLayout nested = new LinearLayout(activity);
        // A 40 px top with no bottom is also expected to be compacted on both sides.
        nested.setPadding(0, 40, 0, 0);
        View tall = new View(activity);
        View low = new View(activity);
        for (View v : new View[] {big, limit, padded, tight, nested}) {
            menu.addView(v);
        }
        // 13 px, one over 6 dp, is expected to be clamped to 12 px.
        menu.addView(tall, new LinearLayout.LayoutParams(10, Math.round(6f * d) + 1));
        // Exactly 6 dp stays as it is.
        menu.addView(low, new LinearLayout.LayoutParams(10, Math.round(6f * d)));

        SupportDialog.attach(activity, new FrameLayout(activity), menu);

        float sp = activity.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(25f * sp, big.getTextSize(), 0.01f);
        assertEquals(26f * d, limit.getTextSize(), 0.01f);
        int eight = Math.round(8f * d);
        assertEquals(eight, padded.getPaddingTop());
        assertEquals(eight, padded.getPaddingBottom());
        assertEquals(3, tight.getPaddingTop());
        assertEquals(Math.round(10f * d) - 1, tight.getPaddingBottom());
        assertEquals(eight, nested.getPaddingTop());
        assertEquals(eight, nested.getPaddingBottom());
        assertEquals(Math.round(6f * d), tall.getLayoutParams().height);
        assertEquals(Math.round(6f * d), low.getLayoutParams().height);
        // Seven added children plus the spacer and the support button.
        assertEquals(9, menu.getChildCount());
    }
}
