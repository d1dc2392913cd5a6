/*
 * A compact card that shows a static map image of one coordinate between a heading line and a
 * detail line. Sizes come from defaults, overridable by XML attributes, and are applied once in
 * init. setLocation fills the card: updateLocation loads the map image and sets the texts when
 * both are supplied, and if either is missing a reverse geocode is started whose result arrives in
 * onSuccess and fills both lines. The view is the geocoder's callback from construction, and
 * attach and detach keep resetting that link.
 */
package com.jalnera.map.scenes.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.ixdedex.core.utils.AppUtils;
import com.ixdedex.map.R;
import com.jalnera.map.api.geocode.ReverseGeocoder;
import com.jalnera.map.api.utils.MapUtils;
import com.jalnera.map.scenes.ui.adapter.RoundedBitmapDrawable;

/**
 * 位置信息视图
 */

public class LocationMapView extends FrameLayout implements ReverseGeocoder.ReverseGeocodeCallback {

    /**
     * 静态地图服务 Key
     */
    private static final String MAP_KEY = "YOUR_AMAP_WEB_KEY";
    /**
     * 默认的缩放等级
     */
    private static final int DEFAULT_MAP_ZOOM = 12;
    /**
     * 经纬度
     */
    private double latitude = -1, longitude = -1;
    /**
     * 定位UI
     */
    private TextView headText, footText;
    private AppCompatImageView mapImage;
    /**
     * mapWidth and mapHeight are in pixels and size both the image view and the map request;
     * cornerRadius rounds both the card background and the image.
     */
    private int cornerRadius, mapHeight, mapWidth, mapZoom = DEFAULT_MAP_ZOOM;
    private ReverseGeocoder locationManager;

    public LocationMapView(@NonNull Context context) {
        this(context, null);
    }

    public LocationMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Defaults are computed first so each styled attribute only overrides the value it names.
     */
    private void init(Context context, AttributeSet attrs) {
        locationManager = ReverseGeocoder.create(context.getApplicationContext());
        locationManager.setCallback(this);

        int headSize = AppUtils.sp2px(context, 20);
        int fotSize = AppUtils.sp2px(context, 16);
        int textMargin = AppUtils.dip2px(context, 4);
        this.mapHeight = AppUtils.dip2px(context, 108);
        this.mapWidth = AppUtils.dip2px(context, 252);
        this.cornerRadius = AppUtils.dip2px(context, 6);

        View view = inflate(context, R.layout.layout_my_location, this);
        headText = view.findViewById(R.id.text_head);
        footText = view.findViewById(R.id.text_foot);
        mapImage = view.findViewById(R.id.map_image);
        LinearLayout container = view.findViewById(R.id.ll_container);


        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LocationMapView);
            this.cornerRadius = typedArray.getDimensionPixelOffset(R.styleable.LocationMapView_loc_corner_radius, this.cornerRadius);
            headSize = typedArray.getDimensionPixelSize(R.styleable.LocationMapView_loc_text_head_size, headSize);
            fotSize = typedArray.getDimensionPixelSize(R.styleable.LocationMapView_loc_text_foot_size, fotSize);
            this.mapHeight = typedArray.getDimensionPixelSize(R.styleable.LocationMapView_loc_map_heigth, this.mapHeight);
            this.mapWidth = typedArray.getDimensionPixelSize(R.styleable.LocationMapView_loc_map_width, this.mapWidth);
            // Falls back to DEFAULT_MAP_ZOOM rather than to an earlier value, since no earlier
            // zoom exists.
            mapZoom = typedArray.getInteger(R.styleable.LocationMapView_loc_map_zoom, DEFAULT_MAP_ZOOM);
            textMargin = typedArray.getDimensionPixelSize(R.styleable.LocationMapView_loc_text_margin, textMargin);

            typedArray.recycle();
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(this.mapWidth, this.mapHeight);
        mapImage.setLayoutParams(lp);
        headText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headSize);
        footText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fotSize);
        LinearLayout.LayoutParams headLp = (LinearLayout.LayoutParams) headText.getLayoutParams();
        LinearLayout.LayoutParams footLp = (LinearLayout.LayoutParams) footText.getLayoutParams();
        // One margin value frames the texts: the head gets top, left and right, the foot gets
        // bottom, left and right, so no margin sits between the texts and the image.
        headLp.topMargin = textMargin;
        headLp.rightMargin = textMargin;
        headLp.leftMargin = textMargin;
        footLp.bottomMargin = textMargin;
        footLp.rightMargin = textMargin;
        footLp.leftMargin = textMargin;
        headText.setLayoutParams(headLp);
        footText.setLayoutParams(footLp);

        // The card is exactly as wide as the map image and as tall as its content needs.
        container.setLayoutParams(new FrameLayout.LayoutParams(this.mapWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

        // A white rounded background drawn in code, so the same radius can be used for the image
        // corners.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(this.cornerRadius);
        gd.setColor(Color.WHITE);
        container.setBackground(gd);
    }

    /**
     * Longitude comes first here, unlike setLocation. A value of -1 in either coordinate means no
     * location, and nothing changes.
     */
    public void updateLocation(double longitude, double latitude, String head, String foot) {
        if (longitude == -1 || latitude == -1) {
            return;
        }
        if (mapImage != null) {
            // The request asks for half the view's pixel size and passes 2 alongside it; for a
            // 504x216 px image view the call gets 252 and 108.
            Glide.with(this)
                    .asBitmap()
                    .load(MapUtils.buildStaticMapUrl(latitude, longitude, mapZoom, mapWidth / 2, mapHeight / 2, 2, MAP_KEY))
                  .into(new BitmapImageViewTarget(mapImage) {
                      @Override
                      protected void setResource(Bitmap resource) {
                          // Glide can hand a null resource here; returning keeps whatever image is
                          // showing.
                          if (resource == null) {
                              return;
                          }
                          // The bitmap is wrapped with the same cornerRadius as the card
                          // background so the corners line up.
                          mapImage.setImageDrawable(new RoundedBitmapDrawable(resource, cornerRadius));
                      }
                  });
        }
        // Texts change only when both are non-empty; otherwise the current texts stay until a
        // reverse geocode result replaces them.
        if (!TextUtils.isEmpty(head) && !TextUtils.isEmpty(foot)) {
            headText.setText(head);
            footText.setText(foot);
            return;
        }
    }

    /**
     * Latitude first. When the name or the address is empty, both are looked up.
     */
    public void setLocation(double latitude, double longitude, String name, String address) {
        updateLocation(longitude, latitude, name, address);
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address)) {
            // The lookup result comes back through onSuccess, which overwrites both lines.
            locationManager.reverseGeocode(latitude, longitude);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (locationManager != null) {
            // Restores the callback that onDetachedFromWindow cleared, so the view receives
            // results again after being re-attached.
            locationManager.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(locationManager != null) {
            // Clears the callback so results are not routed to this view while it is off screen.
            locationManager.setCallback(null);
        }
    }

    @Override
    public void onSuccess(RegeocodeResult result) {
        showRegeocodeAddress(result);
    }

    /**
     * Missing result or address leaves the texts unchanged. The head prefers the building name and
     * falls back to the township even when that is empty; the foot always gets the formatted
     * address.
     */
    private void showRegeocodeAddress(RegeocodeResult result) {
        if (result == null) {
            return;
        }
        RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
        if (regeocodeAddress == null) {
            return;
        }
        if (headText != null) {
            String address = regeocodeAddress.getBuilding();
            if (!TextUtils.isEmpty(address)) {
                headText.setText(address);
            } else {
                headText.setText(regeocodeAddress.getTownship());
            }
        }
        if (footText != null) {
            footText.setText(regeocodeAddress.getFormatAddress());
        }
    }

    @Override
    public void onFailure(int code) {

    }

    public void onPositionUpdated(double longitude, double latitude) {

    }
}
