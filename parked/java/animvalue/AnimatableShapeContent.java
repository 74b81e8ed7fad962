/*
 * Bundles the animatable properties of one shape as a content model: a name, a point path, a
 * multi-dimension group value, five float keyframe values and one shape keyframe value. The fields
 * are final and set once by the constructor. createContent turns the object into an animation by
 * handing the whole instance to ShapeContentAnimation.
 */
package animvalue;

import android.graphics.PointF;

import animation.ShapeContentAnimation;
import com.oplus.anim.AnimDrawable;
import content.Content;
import content.NamedContent;
import layer.BaseLayer;
import model.ContentModel;

public final class AnimatableShapeContent implements ContentModel {
    public final NamedContent name;
    public final AnimatableValue<PointF, PointF> path;
    public final MultiDimensionKeyframeValue shapeGroup;
    public final PositionKeyframeValue fill;
    public final ShapeKeyframeValue stroke;
    public final PositionKeyframeValue opacity;
    public final PositionKeyframeValue rotation;
    public final PositionKeyframeValue dashPattern;
    public final PositionKeyframeValue trimPath;

    /**
     * Every property is left null here, so code that reads the fields of an instance built this
     * way must handle null.
     */
    public AnimatableShapeContent() {
        this(null, null, null, null, null, null, null, null, null);
    }

    public AnimatableShapeContent(NamedContent name, AnimatableValue<PointF, PointF> path,
                                  MultiDimensionKeyframeValue shapeGroup, PositionKeyframeValue fill,
                                  ShapeKeyframeValue stroke, PositionKeyframeValue opacity,
                                  PositionKeyframeValue rotation, PositionKeyframeValue dashPattern,
                                  PositionKeyframeValue trimPath) {
        this.name = name;
        this.path = path;
        this.shapeGroup = shapeGroup;
        this.fill = fill;
        this.stroke = stroke;
        this.opacity = opacity;
        this.rotation = rotation;
        this.dashPattern = dashPattern;
        this.trimPath = trimPath;
    }

    @Override
    public final Content toContent(AnimDrawable lottieDrawable, BaseLayer baseLayer) {
        return null;
    }

    /**
     * Each call returns a new ShapeContentAnimation built around this same instance.
     */
    public final ShapeContentAnimation createContent() {
        return new ShapeContentAnimation(this);
    }
}
