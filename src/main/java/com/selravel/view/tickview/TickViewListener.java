package com.selravel.view.tickview;

/**
 * Told when a {@link TickView} is checked or unchecked.
 */
public interface TickViewListener {
    void onCheckedChanged(TickView tickView, boolean isChecked);
}
