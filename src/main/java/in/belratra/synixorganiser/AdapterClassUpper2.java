package in.belratra.synixorganiser;

import android.content.Context;

import java.util.ArrayList;

/**
 * AdapterClassUpper for the responded tab: no price, and the applicants already answered
 * ("res" true), whose status button shows "Accepted" or "Declined".
 */
class AdapterClassUpper2 extends AdapterClassUpper {

    AdapterClassUpper2(Context ctx, ArrayList<String> eventNames, ArrayList<String> images, ArrayList<String> eventIds) {
        super(ctx, eventNames, images, eventIds, null, true, R.layout.layout_upper2);
    }
}
