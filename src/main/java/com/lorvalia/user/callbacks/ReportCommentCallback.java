/*
 * Listener receiving the OrderReview whose comment is being reported.
 */
package com.lorvalia.user.callbacks;

import com.lorvalia.network.model.review.OrderReview;

public interface ReportCommentCallback {
   void onReportCommentCallback(OrderReview review);
}
