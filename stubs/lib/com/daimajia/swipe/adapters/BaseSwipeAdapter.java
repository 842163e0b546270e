/*
 * Replacement for the swipe library's BaseSwipeAdapter (not served): getView makes a new row with
 * generateView, closes a reused one and fills every row with fillValues; in Mode.Single opening a row
 * closes the others.
 */
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.HashSet;
import java.util.Set;

/**
 * Builds each new row with generateView, closes every reused row before fillValues, and in Single
 * mode closes all other rows when one opens. Open state is not kept by position, as the library's
 * item manager keeps it.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeLayout.OnOpenListener {

    private Attributes.Mode mode = Attributes.Mode.Multiple;
    private final Set<SwipeLayout> layouts = new HashSet<SwipeLayout>();

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = generateView(position, parent);
            SwipeLayout layout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
            layout.setOnOpenListener(this);
            layouts.add(layout);
        } else {
            ((SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position))).close();
        }
        fillValues(position, view);
        return view;
    }

    @Override
    public void onOpen(SwipeLayout opened) {
        if (mode == Attributes.Mode.Single) {
            for (SwipeLayout layout : layouts) {
                if (layout != opened) {
                    layout.close();
                }
            }
        }
    }
}
