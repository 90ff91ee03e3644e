// Stand-in for the old Places API's PlaceBuffer, which no registry serves: a real basement
// AbstractDataBuffer with no data holder, so it is always empty, plus its Status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

public class PlaceBuffer extends AbstractDataBuffer<Place> implements Result {
    private final Status status;

    PlaceBuffer(Status status) {
        super(null);
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public Place get(int position) {
        throw new IndexOutOfBoundsException("No place at " + position + " (count " + getCount() + ")");
    }
}
