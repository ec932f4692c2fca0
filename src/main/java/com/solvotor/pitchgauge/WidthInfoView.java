package com.solvotor.pitchgauge;

/**
 * The width help: the length help screen showing the two width images.
 */
public class WidthInfoView extends lengthinfoview {

    @Override
    protected String[] setImageViewsToShow() {
        return new String[]{"width1", "width2"};
    }
}
