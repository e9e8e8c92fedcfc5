// Stand-in for Auto Image Slider (com.smarteist.autoimageslider), which is not served here. The
// stand-in changes pages without these animations.
package com.smarteist.autoimageslider;

public enum SliderAnimations { SIMPLETRANSFORMATION, FADETRANSFORMATION, ZOOMOUTTRANSFORMATION, DEPTHTRANSFORMATION, CUBEINROTATIONTRANSFORMATION }
