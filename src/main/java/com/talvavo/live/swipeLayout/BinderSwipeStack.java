/*
 * Card stack view that takes views from an Adapter, follows one pointer to drag the top card, and
 * decides on release whether the gesture was a tap, a swipe left, right or up, or a return to
 * place. No card stores its adapter position; it is derived from nextPosition and the child count.
 * Drag direction is pushed to BinderFrag.update as a banner code, and every outcome reaches the
 * SwipeStackListener.
 */
package com.talvavo.live.swipeLayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.talvavo.live.fragments.BinderFrag;

/**
 * Shows at most three adapter items as stacked cards. The top card is the last child, so it draws
 * last; the card below it becomes top when it goes and the next adapter item is added at the
 * bottom (index 0). Cards are removed at once, without animation.
 */
public class BinderSwipeStack extends FrameLayout {

    /**
     * Callbacks get adapter positions; onStackEmpty comes right after the swipe callback of the
     * last card.
     */
    public interface SwipeStackListener {
        void onViewSwipedToLeft(int position);

        void onViewSwipedToRight(int position);

        void onViewSwipedToTop(int position);

        void onTopCardClicked(int position);

        void onStackEmpty();
    }

    private static final int MAX_CARDS = 3;
    // Banner codes of BinderFrag.update: 0 like, 1 nope, 2 superlike, -1 none.
    private static final int BANNER_LIKE = 0, BANNER_NOPE = 1, BANNER_SUPER = 2, BANNER_NONE = -1;

    private Adapter adapter;
    private SwipeStackListener listener;
    /** Adapter position of the next item to add at the bottom. */
    private int nextPosition;

    /**
     * Pixels a finger must move before a touch counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private float downX, downY;
    private boolean tracking, dragging;
    /**
     * Last banner code sent, so BinderFrag.update is called only when the direction changes.
     */
    private int banner = BANNER_NONE;

    /**
     * Any change to the adapter's data rebuilds the stack from position 0, so after a change the
     * adapter's first item is on top again, whatever had been swiped before.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    public BinderSwipeStack(Context context) {
        this(context, null);
    }

    public BinderSwipeStack(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BinderSwipeStack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The observer moves from the old adapter to the new one before the rebuild, so the old
     * adapter's changes no longer reset this stack.
     */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        reset();
    }

    public void setListener(SwipeStackListener listener) {
        this.listener = listener;
    }

    public void swipeTopViewToLeft() {
        swipeTop(BANNER_NOPE);
    }

    public void swipeTopViewToRight() {
        swipeTop(BANNER_LIKE);
    }

    public void swipeTopViewToTop() {
        swipeTop(BANNER_SUPER);
    }

    /** Starts again from the first item: no onStackEmpty here, the caller shows that state. */
    private void reset() {
        endDrag();
        removeAllViews();
        nextPosition = 0;
        // Stops early when the adapter runs out: with 2 items the stack holds 2 cards and
        // nextPosition ends at 2.
        while (getChildCount() < MAX_CARDS && addNextCard()) {
            // fill up to three cards
        }
    }

    /** Adds the next adapter item below the others; false when the adapter has no more. */
    private boolean addNextCard() {
        if (adapter == null || nextPosition >= adapter.getCount()) {
            return false;
        }
        // No convertView is passed, so the adapter builds a new view for every card.
        View card = adapter.getView(nextPosition, null, this);
        nextPosition++;
        addView(card, 0);
        return true;
    }

    private View topCard() {
        int count = getChildCount();
        return count == 0 ? null : getChildAt(count - 1);
    }

    /** Children hold consecutive positions, the top one the lowest. */
    private int topPosition() {
        // With 10 items, after reset nextPosition is 3 with 3 children, so the top is 0; one swipe
        // removes it and adds item 3, giving 4 minus 3, top 1; near the end nextPosition 10 with 2
        // children gives top 8.
        return nextPosition - getChildCount();
    }

    private void swipeTop(int direction) {
        if (topCard() == null) {
            return;
        }
        endDrag();
        // Read before the card is removed, since removal and refill both change the child count it
        // is derived from.
        int position = topPosition();
        removeViewAt(getChildCount() - 1);
        addNextCard();
        if (listener != null) {
            if (direction == BANNER_NOPE) {
                listener.onViewSwipedToLeft(position);
            } else if (direction == BANNER_LIKE) {
                listener.onViewSwipedToRight(position);
            } else {
                listener.onViewSwipedToTop(position);
            }
        }
        // Checked after the swipe callback, so the listener hears about the last swipe before the
        // empty state.
        if (getChildCount() == 0 && listener != null) {
            listener.onStackEmpty();
        }
    }

    private void endDrag() {
        tracking = false;
        dragging = false;
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        banner = BANNER_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The stack handles every gesture that starts while there is a card.
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN && topCard() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View top = topCard();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (top == null) {
                    return false;
                }
                endDrag();
                tracking = true;
                activePointerId = ev.getPointerId(0);
                downX = ev.getX();
                downY = ev.getY();
                return true;

            case MotionEvent.ACTION_MOVE: {
                if (!tracking || top == null) {
                    return false;
                }
                // The tracked pointer can be absent from a move event, which is then consumed and
                // ignored.
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    return true;
                }
                float dx = ev.getX(index) - downX;
                float dy = ev.getY(index) - downY;
                // Until the finger passes touchSlop the card stays put, so a small wobble still
                // counts as a tap.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        // Keeps a scrolling parent from taking over the gesture once a drag has
                        // started.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    top.setTranslationX(dx);
                    top.setTranslationY(dy);
                    int now = direction(dx, dy);
                    if (now != banner) {
                        banner = now;
                        BinderFrag.update(now);
                    }
                }
                return true;
            }

            case MotionEvent.ACTION_POINTER_UP:
                // Only lifting the finger that started the gesture ends it; other fingers lifting
                // are ignored.
                if (tracking && ev.getPointerId(ev.getActionIndex()) == activePointerId) {
                    release(top, ev, ev.getActionIndex());
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (tracking) {
                    int index = ev.findPointerIndex(activePointerId);
                    release(top, ev, index < 0 ? 0 : index);
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                // Cancel never swipes or clicks; a moved card simply returns to place.
                if (dragging && top != null) {
                    putBack(top);
                }
                endDrag();
                return true;
        }
        return tracking;
    }

    /** Dominant direction of a drag as a banner code; downward shows no banner. */
    private static int direction(float dx, float dy) {
        // Ties go horizontal: dx -40 with dy 40 gives nope, while dx 10 with dy -30 gives
        // superlike.
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? BANNER_NOPE : BANNER_LIKE;
        }
        return dy < 0 ? BANNER_SUPER : BANNER_NONE;
    }

    private void release(View top, MotionEvent ev, int index) {
        // dragging is captured before endDrag clears it, and the offsets come from the releasing
        // pointer.
        boolean wasDragging = dragging;
        float dx = ev.getX(index) - downX;
        float dy = ev.getY(index) - downY;
        endDrag();
        if (top == null) {
            return;
        }
        if (!wasDragging) {
            if (listener != null) {
                listener.onTopCardClicked(topPosition());
            }
            return;
        }
        int dir = direction(dx, dy);
        boolean past;
        // On a view 900 wide a horizontal release beyond 300 pixels swipes; on one 1200 high an
        // upward release beyond 300 pixels superlikes, and a downward drag always snaps back.
        if (dir == BANNER_NOPE || dir == BANNER_LIKE) {
            past = Math.abs(dx) > getWidth() / 3f;
        } else {
            past = dir == BANNER_SUPER && -dy > getHeight() / 4f;
        }
        if (past) {
            swipeTop(dir);
        } else {
            putBack(top);
        }
    }

    private void putBack(View top) {
        top.setTranslationX(0);
        top.setTranslationY(0);
        BinderFrag.update(BANNER_NONE);
    }
}
