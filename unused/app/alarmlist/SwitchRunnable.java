/*
 * Runs one of thirty posted tasks chosen by the kind fixed at construction, each casting the same
 * target to the type its branch needs, so a target of the wrong type throws ClassCastException
 * when run. Branches cover focus requests, drawer peeking, menu rebuilding, auto-scrolling,
 * fragment and preference housekeeping, LiveData value posting, RecyclerView tile message queues
 * and a Guava execution-thread service lifecycle. Kind 10 may repost itself for the next animation
 * frame, and kinds 25 and 26 loop until their message queue is empty.
 */
package app.alarmlist;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.DecorToolbar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.os.CancellationSignal;
import androidx.core.view.ViewCompat;
import androidx.core.widget.AutoScrollHelper;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.A0_2;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.LiveData;
import androidx.preference.EditTextPreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.TileList$Tile;

import com.google.common.util.concurrent.AbstractExecutionThreadService;

import java.util.logging.Level;

import queue.TileMessageQueue;
import viewutil.ViewTasks;

/**
 * Runs one of several posted tasks, selected by kind.
 */
public final class SwitchRunnable implements Runnable {

    /**
     * Cases 0 to 28 exist; every other value runs the service lifecycle branch.
     */
    private final int kind;

    /**
     * Held as Object and cast afresh on each run.
     */
    private final Object target;

    public SwitchRunnable(int kind, Object t) {
        this.kind = kind;
        this.target = t;
    }

    @Override
    public void run() {
        switch (kind) {
            // Focus goes to the holder's inputView, which must be an EditText.
            case 0:
                ((EditText) ((TextInputHolder) target).inputView).requestFocus();
                break;
            case 1:
                ((ViewDragHelper) target).k(0);
                break;
            // Slides a closed drawer partway in from the edge the callback watches; gravity 3 is
            // the left edge and 5 the right.
            case 2: {
                androidx.drawerlayout.widget.b callback = (androidx.drawerlayout.widget.b) target;
                int edgeSize = callback.b.getEdgeSize();
                int gravity = callback.a;
                boolean leftEdge = gravity == 3;
                DrawerLayout drawerLayout = callback.d;
                View drawer;
                int targetLeft;
                if (leftEdge) {
                    drawer = drawerLayout.c(3);
                    // The left target leaves edgeSize pixels showing: a 300 px drawer with a 20 px
                    // edge gets -300 + 20 = -280.
                    targetLeft = (drawer != null ? -drawer.getWidth() : 0) + edgeSize;
                } else {
                    drawer = drawerLayout.c(5);
                    // For the right edge the target is measured from the parent's width, for
                    // example 1080 - 20 = 1060.
                    targetLeft = drawerLayout.getWidth() - edgeSize;
                }
                // Moves only when the drawer lies further out than the target and its lock mode is
                // 0 (unlocked); a left drawer at -300 qualifies for -280, one already at -280 or
                // further in does not.
                if (drawer != null && (leftEdge && drawer.getLeft() < targetLeft || !leftEdge && drawer.getLeft() > targetLeft)
                        && drawerLayout.getDrawerLockMode(drawer) == 0) {
                    DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawer.getLayoutParams();
                    callback.b.smoothSlideViewTo(drawer, targetLeft, drawer.getTop());
                    layoutParams.b = true;
                    drawerLayout.invalidate();
                    // The opposite drawer is closed so that only one drawer is out.
                    View otherDrawer = drawerLayout.c(gravity == 3 ? 5 : 3);
                    if (otherDrawer != null) {
                        drawerLayout.closeDrawer(otherDrawer);
                    }
                    // r is set once the cancel has been sent, so later runs skip it while r stays
                    // true.
                    if (!drawerLayout.r) {
                        long now = SystemClock.uptimeMillis();
                        // cancel touches of all children
                        MotionEvent cancelEvent = MotionEvent.obtain(now, now, 3, 0.0F, 0.0F, 0);
                        int childCount = drawerLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            drawerLayout.getChildAt(i).dispatchTouchEvent(cancelEvent);
                        }
                        // The event goes back to MotionEvent's pool and must not be used
                        // afterwards.
                        cancelEvent.recycle();
                        drawerLayout.r = true;
                    }
                }
                break;
            }
            case 3:
                try {
                    ComponentActivity.a((ComponentActivity) target);
                } catch (IllegalStateException e) {
                    // Only this exact message is swallowed; any other IllegalStateException is
                    // rethrown unchanged.
                    if (!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw e;
                    }
                }
                break;
            case 4: {
                androidx.appcompat.app.L_2 delegate = (androidx.appcompat.app.L_2) target;
                // The two bits are tested independently: a0 of 0x1001 calls both n(0) and n(108),
                // a0 of 0 calls neither, and both fields are reset afterwards.
                if ((delegate.a0 & 1) != 0) {
                    delegate.n(0);
                }
                if ((delegate.a0 & 0x1000) != 0) {
                    delegate.n(108);
                }
                delegate.Z = false;
                delegate.a0 = 0;
                break;
            }
            case 5: {
                androidx.appcompat.app.X_2 actionBar = (androidx.appcompat.app.X_2) target;
                Window.Callback windowCallback = actionBar.b;
                DecorToolbar toolbar = actionBar.a;
                // Menu callbacks are installed on the toolbar only while e is false; e is then
                // set.
                if (!actionBar.e) {
                    toolbar.setMenuCallbacks(new androidx.appcompat.app.V_2(actionBar), new androidx.appcompat.app.W(actionBar));
                    actionBar.e = true;
                }
                Menu menu = toolbar.getMenu();
                MenuBuilder builder;
                if (menu instanceof MenuBuilder) {
                    builder = (MenuBuilder) menu;
                } else {
                    builder = null;
                }
                if (builder != null) {
                    // Item-change dispatch pauses while the menu is cleared and refilled, and the
                    // finally block resumes it even if a callback throws; a menu that is not a
                    // MenuBuilder skips both calls.
                    builder.stopDispatchingItemsChanged();
                }
                try {
                    menu.clear();
                    // If either the create or the prepare callback returns false, the menu is left
                    // empty.
                    if (!windowCallback.onCreatePanelMenu(0, menu) || !windowCallback.onPreparePanel(0, null, menu)) {
                        menu.clear();
                    }
                } finally {
                    if (builder != null) {
                        builder.startDispatchingItemsChanged();
                    }
                }
                break;
            }
            case 6:
                ((ActionBarContextView) target).showOverflowMenu();
                break;
            case 7: {
                androidx.appcompat.widget.t0_2 view = (androidx.appcompat.widget.t0_2) target;
                view.l = null;
                view.drawableStateChanged();
                break;
            }
            case 8:
                ((Toolbar) target).showOverflowMenu();
                break;
            case 9:
                ViewTasks.runPosted((View) target);
                break;
            case 10: {
                AutoScrollHelper helper = (AutoScrollHelper) target;
                // Runs only while helper.o is set; clearing it ends the repost chain.
                if (helper.o) {
                    androidx.core.widget.a_2 scroller = helper.a;
                    if (helper.m) {
                        // When m is set, the timing restarts: e and f take the current animation
                        // time, g becomes -1 and h 0.5.
                        helper.m = false;
                        long start = scroller.e = AnimationUtils.currentAnimationTimeMillis();
                        scroller.g = -1L;
                        scroller.f = start;
                        scroller.h = 0.5F;
                    }
                    // Stops once a positive g plus i has passed, or when helper.e() returns false.
                    if (scroller.g > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.g + scroller.i || !helper.e()) {
                        helper.o = false;
                    } else {
                        View scrollTarget = helper.c;
                        // A single cancel event goes to the target while n is set, then n is
                        // cleared.
                        if (helper.n) {
                            helper.n = false;
                            long now = SystemClock.uptimeMillis();
                            MotionEvent cancelEvent = MotionEvent.obtain(now, now, 3, 0.0F, 0.0F, 0);
                            scrollTarget.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                        if (scroller.f == 0L) {
                            // f is set whenever the timing restarts above, so zero here means that
                            // never happened.
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long currentTime = AnimationUtils.currentAnimationTimeMillis();
                        float value = scroller.a(currentTime);
                        long elapsed = currentTime - scroller.f;
                        scroller.f = currentTime;
                        // 4v - 4v*v peaks at v = 0.5, where it equals 1; with 16 ms elapsed the
                        // scale is 16, while v of 0 or 1 gives 0 and no scroll.
                        float scale = elapsed * (value * 4.0F + -4.0F * value * value);
                        helper.scrollTargetBy((int) (scroller.c * scale), (int) (scale * scroller.d));
                        // Reposts this same runnable for the next animation frame until helper.o
                        // is cleared.
                        ViewCompat.postOnAnimation(scrollTarget, this);
                    }
                }
                break;
            }
            case 11: {
                androidx.fragment.app.e_2 transition = (androidx.fragment.app.e_2) target;
                transition.a.endViewTransition(transition.b);
                transition.c.a();
                break;
            }
            case 12:
                ((androidx.fragment.app.k_2) target).a();
                break;
            case 13: {
                DialogFragment dialogFragment = (DialogFragment) target;
                dialogFragment.e0.onDismiss(dialogFragment.m0);
                break;
            }
            case 14:
                ((A0_2) target).c();
                break;
            case 15: {
                androidx.fragment.app.z_2 pending = (androidx.fragment.app.z_2) target;
                Fragment fragment = pending.b;
                androidx.fragment.app.u_2 host = fragment.K;
                // Acts only while the fragment's host and that host's a field are both non-null.
                if ((host == null ? null : host.a) != null) {
                    // fragment.c().a is cleared before N is called with the pending fragment and
                    // its CancellationSignal.
                    fragment.c().a = null;
                    CancellationSignal signal = pending.d;
                    pending.c.N(pending.b, signal);
                }
                break;
            }
            case 16:
                ((FragmentManager) target).v(true);
                break;
            case 17: {
                ViewGroup listContainer = ((ListFragment) target).f0;
                // The container offers itself as focusable; kinds 20 and 21 do the same for
                // preference list views.
                listContainer.focusableViewAvailable(listContainer);
                break;
            }
            case 18: {
                LiveData liveData = (LiveData) target;
                Object pendingData;
                // The pending value is swapped for LiveData.k under liveData.a's lock, and
                // setValue runs after the lock is released.
                synchronized (liveData.a) {
                    pendingData = liveData.f;
                    liveData.f = LiveData.k;
                }
                liveData.setValue(pendingData);
                break;
            }
            case 19:
                ((EditTextPreferenceDialogFragmentCompat) target).r();
                break;
            case 20: {
                ViewGroup listView = ((PreferenceFragment) target).c;
                listView.focusableViewAvailable(listView);
                break;
            }
            case 21: {
                ViewGroup listView = ((PreferenceFragmentCompat) target).d0;
                listView.focusableViewAvailable(listView);
                break;
            }
            case 22:
                // Clears the group's R collection inside clearGroup.
                clearGroup();
                break;
            case 23:
                ((PreferenceGroupAdapter) target).d();
                break;
            case 24: {
                androidx.recyclerview.widget.C_2 scrollbar = (androidx.recyclerview.widget.C_2) target;
                int state = scrollbar.A;
                ValueAnimator animator = scrollbar.z;
                // Only states 1 and 2 start the fade; state 1 cancels the running animator first,
                // and any other state leaves the bar alone.
                if (state != 1) {
                    if (state != 2) {
                        break;
                    }
                } else {
                    animator.cancel();
                }
                scrollbar.A = 3;
                // Animates from the current animated value down to 0 over 500 ms, with state 3 set
                // before it starts.
                animator.setFloatValues((Float) animator.getAnimatedValue(), 0.0F);
                animator.setDuration(500);
                animator.start();
                break;
            }
            case 25: {
                androidx.recyclerview.widget.X_2 mainThreadRunner = (androidx.recyclerview.widget.X_2) target;
                // Drains every queued message: what 1 updates the item count, 2 adds a tile, 3
                // removes one, and anything else is logged.
                for (androidx.recyclerview.widget.Z_2 message = mainThreadRunner.a.next(); message != null; message = mainThreadRunner.a.next()) {
                    int what = message.b;
                    androidx.recyclerview.widget.g_2 callback = mainThreadRunner.d;
                    if (what != 1) {
                        if (what != 2) {
                            if (what != 3) {
                                Log.e("ThreadUtil", "Unsupported message, what=" + message.b);
                            } else {
                                callback.removeTile(message.c, message.d);
                            }
                        } else {
                            TileList$Tile tile = message.h;
                            callback.addTile(message.c, tile);
                        }
                    } else {
                        callback.updateItemCount(message.c, message.d);
                    }
                }
                break;
            }
            case 26:
                // Loops until next returns null, then clears flag c and returns from run, so this
                // case never falls into the next one.
                while (true) {
                    androidx.recyclerview.widget.Y_2 backgroundRunner = (androidx.recyclerview.widget.Y_2) target;
                    androidx.recyclerview.widget.Z_2 message = backgroundRunner.a.next();
                    if (message == null) {
                        backgroundRunner.c.set(false);
                        return;
                    }
                    int what = message.b;
                    TileMessageQueue messageQueue = backgroundRunner.a;
                    androidx.recyclerview.widget.h_2 callback = backgroundRunner.e;
                    if (what == 1) {
                        // A refresh first drops other queued refreshes; a range update first drops
                        // queued range updates and tile loads.
                        messageQueue.removeMessages(1);
                        callback.refresh(message.c);
                    } else if (what == 2) {
                        messageQueue.removeMessages(2);
                        messageQueue.removeMessages(3);
                        callback.updateRange(message.c, message.d, message.e, message.f, message.g);
                    } else if (what == 3) {
                        callback.loadTile(message.c, message.d);
                    } else if (what == 4) {
                        callback.recycleTile(message.h);
                    } else {
                        Log.e("ThreadUtil", "Unsupported message, what=" + message.b);
                    }
                }
            case 27: {
                RecyclerView recyclerView = (RecyclerView) target;
                // Acts only when v is set and no layout is pending: without t it requests layout,
                // with y it only sets x, otherwise it calls m().
                if (recyclerView.v && !recyclerView.isLayoutRequested()) {
                    if (!recyclerView.t) {
                        recyclerView.requestLayout();
                    } else if (recyclerView.y) {
                        recyclerView.x = true;
                    } else {
                        recyclerView.m();
                    }
                }
                break;
            }
            case 28:
                ((StaggeredGridLayoutManager) target).n();
                break;
            default: {
                com.google.common.util.concurrent.e_2 serviceDelegate = (com.google.common.util.concurrent.e_2) target;
                // Lifecycle order: startUp, notifyStarted, run while the service is running, then
                // shutDown and notifyStopped.
                try {
                    ((AbstractExecutionThreadService) serviceDelegate.q).startUp();
                    serviceDelegate.notifyStarted();
                    if (serviceDelegate.isRunning()) {
                        try {
                            ((AbstractExecutionThreadService) serviceDelegate.q).run();
                        } catch (Throwable failure) {
                            // If run throws, shutDown is still tried; a shutdown error is only
                            // logged at WARNING, and notifyFailed receives the failure from run.
                            try {
                                ((AbstractExecutionThreadService) serviceDelegate.q).shutDown();
                            } catch (Exception shutdownFailure) {
                                AbstractExecutionThreadService.b.log(Level.WARNING,
                                        "Error while attempting to shut down the service after failure.", shutdownFailure);
                            }
                            serviceDelegate.notifyFailed(failure);
                            return;
                        }
                    }
                    ((AbstractExecutionThreadService) serviceDelegate.q).shutDown();
                    serviceDelegate.notifyStopped();
                } catch (Throwable failure) {
                    // Any throwable from startUp, notifyStarted, the final shutDown or
                    // notifyStopped is reported as a failure here.
                    serviceDelegate.notifyFailed(failure);
                }
                break;
            }
        }
    }

    /**
     * This method is called to clear Preference group.
     */
    private void clearGroup() {
        // Synchronises on this runnable, not on the group, so it excludes only other code that
        // locks the same runnable.
        synchronized (this) {
            ((PreferenceGroup) target).R.clear();
        }
    }
}
