/*
 * Shows the reviews passed in the intent and lets the user report one. onCreate finds the views,
 * which also builds the report progress dialog and the confirmation alert. It wires the back
 * button and the app-bar fade, then fills the shared ratings list before attaching a
 * CommentsAdapter over that same list. The adapter calls onReportCommentCallback, which stores the
 * review's ids and opens the confirmation. Confirming sends those ids through ReviewClient.report
 * with a ReportListener bound to this activity.
 */
package com.lorvalia.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.lorvalia.network.clients.ReviewClient;
import com.lorvalia.network.model.review.OrderReview;
import com.lorvalia.user.adapters.CommentsAdapter;
import com.lorvalia.user.callbacks.ReportCommentCallback;
import com.lorvalia.user.listeners.review.ReportListener;
import com.lorvalia.user.views.RestaurantRatingLayout;

import java.util.ArrayList;
import java.util.List;

public class RatingsActivity extends BaseActivity implements ReportCommentCallback {

  private ImageView backBtn;
  private RecyclerView commentsList;
  private AppBarLayout appBar;
  private View ratingOverlay;
  private RestaurantRatingLayout restaurantRatingBtn;
  private TextView toolbarTitle;

  /**
   * The same list instance is given to the adapter, so it is filled in updateUI before the adapter
   * is created.
   */
  private List<OrderReview> ratings = new ArrayList<>();
  private float appBarMaxScrollSize;
  /**
   * Both ids stay -1 until a review is reported, and each report overwrites them.
   */
  private int reportOrderId = -1;
  private int reportReviewId = -1;

  private AlertDialog reportAlert;
  /**
   * Not cancelable; it is shown just before the report request is sent.
   */
  public ProgressDialog reportDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ratings);

    findViews();
    setListeners();
    updateUI();

    commentsList.setHasFixedSize(true);

    CommentsAdapter commentsAdapter = new CommentsAdapter(this, this, ratings);
    // A single vertical span makes the grid behave as a one-column list.
    StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

    commentsList.setAdapter(commentsAdapter);
    commentsList.setLayoutManager(staggeredGridLayoutManager);
  }

  @Override
  public void onReportCommentCallback(OrderReview review) {
    // The ids are stored because the dialog's positive button reads them later, when the user
    // confirms.
    reportOrderId = review.getOrderId();
    reportReviewId = review.getId();
    reportAlert.show();
  }

  private void updateUI() {
    // The "Ratings" extra must be a serialized List of OrderReview. The cast is unchecked, and a
    // missing extra makes addAll throw a NullPointerException.
    ratings.addAll((List<OrderReview>) getIntent().getSerializableExtra("Ratings"));
    restaurantRatingBtn.setup(ratings);
    restaurantRatingBtn.setClickable(false);
  }

  private void buildReportAlert() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder.setMessage(getString(R.string.report_comment_alert));
    alertDialogBuilder.setCancelable(true);
    alertDialogBuilder.setNegativeButton(getString(R.string.current_orders_order_cancel_button), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
      }
    });

    // Shows the progress dialog and then reports the ids stored by the last
    // onReportCommentCallback.
    alertDialogBuilder.setPositiveButton(getString(R.string.report_comment_btn), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        reportDialog.show();
        ReviewClient.report(reportOrderId, reportReviewId, new ReportListener(RatingsActivity.this));
        dialog.dismiss();
      }
    });

    reportAlert = alertDialogBuilder.create();
  }

  private void setListeners() {
    backBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
      @Override
      public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The scroll range is read on the first offset change, once the bar has been laid out, and
        // then kept.
        if(appBarMaxScrollSize == 0)
          appBarMaxScrollSize = appBarLayout.getTotalScrollRange();

        // The fade tracks how far the bar is collapsed. For example, with a range of 300 and an
        // offset of -150, both views get an alpha of 0.5.
        float percentage = (float) Math.abs(verticalOffset) / appBarMaxScrollSize;
        ratingOverlay.setAlpha(percentage);
        toolbarTitle.setAlpha(percentage);
      }
    });
  }

  private void findViews() {
    backBtn = findViewById(R.id.back_btn);
    commentsList = findViewById(R.id.comments_list);
    appBar = findViewById(R.id.app_bar);
    ratingOverlay = findViewById(R.id.rating_overlay);
    restaurantRatingBtn = findViewById(R.id.restaurant_rating_btn);
    toolbarTitle = findViewById(com.lorvalia.user.app.R.id.toolbar_title);

    reportDialog = new ProgressDialog(this);
    reportDialog.setMessage(getString(R.string.report_comment_dialog));
    reportDialog.setCancelable(false);
    buildReportAlert();
  }
}
