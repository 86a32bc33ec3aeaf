/*
 * Feeds a grid of widget previews in which each row shows a title and two images loaded by Glide
 * from drawable ids, and a tap on the card notifies an optional listener. onCreateViewHolder
 * inflates the row layout. onBindViewHolder passes the position to the holder's updatePosition,
 * which reads the WidgetPreview at that index from the shared list and fills the views. The list
 * is kept by reference, so its size and contents at bind time decide what is shown.
 */
package com.brinera.daily.weather.forecast.widget_guide;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.ui.BaseViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.utility.DebugLog;

import java.util.List;

public class AppWidgetPreviewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

  private List<WidgetPreview> widgets;
  private Context context;
  private OnPreviewClickListener listener;

  public AppWidgetPreviewAdapter(Context context, List<WidgetPreview> widgets,
      OnPreviewClickListener listener) {
    this.context = context;
    this.widgets = widgets;
    this.listener = listener;
  }



  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(context).inflate(R.layout.item_app_widgets, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(BaseViewHolder holder, int position) {
    holder.updatePosition(position);
  }

  @Override
  public int getItemCount() {
    return widgets.size();
  }

  /**
   * Loads a drawable id with no animation and immediate priority. The same id is used as the
   * placeholder, so the image appears at once while Glide works. Any exception is only logged, and
   * the view keeps whatever it showed before.
   */
  public void loadPreview(Context context, int previewResId, ImageView imageView) {
    try {
      Glide.with(context).load(previewResId).dontAnimate().placeholder(previewResId).priority(Priority.IMMEDIATE).into(imageView);
    } catch (Exception e) {
      DebugLog.loge(e);
    }
  }


  public class ViewHolder extends BaseViewHolder {

    @BindView(R.id.card_view)
    CardView cardView;
    @BindView(R.id.iv_background_preview)
    AppCompatImageView ivBackgroundPreview;
    @BindView(R.id.iv_widget_preview)
    AppCompatImageView ivWidgetPreview;
    @BindView(R.id.tv_widget_name)
    TextView tvWidgetName;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    @Override
    protected void refresh() {

    }

    @Override
    public void updatePosition(int pos) {
      super.updatePosition(pos);
      // pos comes from onBindViewHolder and stays below widgets.size(), the count that
      // getItemCount reports.
      final WidgetPreview preview = widgets.get(pos);
      tvWidgetName.setText(preview.title);

      // The preview and the background go to separate image views, so the widget image can sit
      // over its own backdrop.
      loadPreview(context, preview.previewResId, ivWidgetPreview);
      loadPreview(context, preview.backgroundResId, ivBackgroundPreview);
      // The listener is checked on each tap, so a null listener turns taps into no-ops without
      // failing.
      cardView.setOnClickListener(view -> {
        if (listener != null) {
          listener.onPreviewClick();
        }
      });
    }
  }

  /*
   * click listener
   * */
  public interface OnPreviewClickListener {

    void onPreviewClick();
  }
}
