// Stand-in for Auto Image Slider (com.smarteist.autoimageslider), which is not served here.
package com.smarteist.autoimageslider;

public enum IndicatorAnimations { NONE, COLOR, SCALE, WORM, SLIDE, FILL, THIN_WORM, DROP, SWAP, SCALE_DOWN }
