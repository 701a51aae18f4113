// Stand-in for the Pangle (ByteDance) SDK's component annotation: marks a type to be kept by the shrinker.
package com.bytedance.component.sdk.annotation;

public @interface Keep {
}
