package com.google.android.gms.maps;

@SuppressWarnings("ALL")
public final class R {
  private R() {}

  public static final class attr {
    public static final int ambientEnabled = 0x7f040031;
    public static final int backgroundColor = 0x7f040049;
    public static final int cameraBearing = 0x7f04009c;
    public static final int cameraMaxZoomPreference = 0x7f04009d;
    public static final int cameraMinZoomPreference = 0x7f04009e;
    public static final int cameraTargetLat = 0x7f04009f;
    public static final int cameraTargetLng = 0x7f0400a0;
    public static final int cameraTilt = 0x7f0400a1;
    public static final int cameraZoom = 0x7f0400a2;
    public static final int latLngBoundsNorthEastLatitude = 0x7f04027b;
    public static final int latLngBoundsNorthEastLongitude = 0x7f04027c;
    public static final int latLngBoundsSouthWestLatitude = 0x7f04027d;
    public static final int latLngBoundsSouthWestLongitude = 0x7f04027e;
    public static final int liteMode = 0x7f0402de;
    public static final int mapId = 0x7f0402e3;
    public static final int mapType = 0x7f0402e4;
    public static final int uiCompass = 0x7f0404d6;
    public static final int uiMapToolbar = 0x7f0404d7;
    public static final int uiRotateGestures = 0x7f0404d8;
    public static final int uiScrollGestures = 0x7f0404d9;
    public static final int uiScrollGesturesDuringRotateOrZoom = 0x7f0404da;
    public static final int uiTiltGestures = 0x7f0404db;
    public static final int uiZoomControls = 0x7f0404dc;
    public static final int uiZoomGestures = 0x7f0404dd;
    public static final int useViewLifecycle = 0x7f0404e2;
    public static final int zOrderOnTop = 0x7f040501;

    private attr() {}
  }

  public static final class id {
    public static final int hybrid = 0x7f09011c;
    public static final int none = 0x7f0901ad;
    public static final int normal = 0x7f0901ae;
    public static final int satellite = 0x7f090202;
    public static final int terrain = 0x7f090253;

    private id() {}
  }

  public static final class styleable {
    public static final int MapAttrs_ambientEnabled = 0;
    public static final int MapAttrs_backgroundColor = 1;
    public static final int MapAttrs_cameraBearing = 2;
    public static final int MapAttrs_cameraMaxZoomPreference = 3;
    public static final int MapAttrs_cameraMinZoomPreference = 4;
    public static final int MapAttrs_cameraTargetLat = 5;
    public static final int MapAttrs_cameraTargetLng = 6;
    public static final int MapAttrs_cameraTilt = 7;
    public static final int MapAttrs_cameraZoom = 8;
    public static final int MapAttrs_latLngBoundsNorthEastLatitude = 9;
    public static final int MapAttrs_latLngBoundsNorthEastLongitude = 10;
    public static final int MapAttrs_latLngBoundsSouthWestLatitude = 11;
    public static final int MapAttrs_latLngBoundsSouthWestLongitude = 12;
    public static final int MapAttrs_liteMode = 13;
    public static final int MapAttrs_mapId = 14;
    public static final int MapAttrs_mapType = 15;
    public static final int MapAttrs_uiCompass = 16;
    public static final int MapAttrs_uiMapToolbar = 17;
    public static final int MapAttrs_uiRotateGestures = 18;
    public static final int MapAttrs_uiScrollGestures = 19;
    public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 20;
    public static final int MapAttrs_uiTiltGestures = 21;
    public static final int MapAttrs_uiZoomControls = 22;
    public static final int MapAttrs_uiZoomGestures = 23;
    public static final int MapAttrs_useViewLifecycle = 24;
    public static final int MapAttrs_zOrderOnTop = 25;
    public static final int[] MapAttrs = { 0x7f040031, 0x7f040049, 0x7f04009c, 0x7f04009d, 0x7f04009e, 0x7f04009f, 0x7f0400a0, 0x7f0400a1, 0x7f0400a2, 0x7f04027b, 0x7f04027c, 0x7f04027d, 0x7f04027e, 0x7f0402de, 0x7f0402e3, 0x7f0402e4, 0x7f0404d6, 0x7f0404d7, 0x7f0404d8, 0x7f0404d9, 0x7f0404da, 0x7f0404db, 0x7f0404dc, 0x7f0404dd, 0x7f0404e2, 0x7f040501 };

    private styleable() {}
  }
}
