/*
 * Builds and keeps the drawables behind a MaterialCardView: a shaped background, a stroke layer, a
 * ripple with a shape mask, and a state list that draws the checked icon only in the checked
 * state. One ShapeAppearanceModel is shared, and setShapeAppearance pushes it to every shape
 * drawable that exists so far. The inset math, made of a per-corner inset from each corner
 * treatment plus 1.5 times the maximum elevation, feeds two things: the inset wrappers for
 * background and foreground, and the content padding handed to CardView. Three package-private
 * MaterialCardView methods are reached by reflection.
 */
package app.ui.card;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

import java.lang.reflect.Method;
import java.util.Objects;

public final class CardViewHelper {
    /**
     * State set under which the checked icon is drawn, used by both buildCheckedLayer and
     * setCheckedIcon.
     */
    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    /**
     * For a rounded corner of radius r, the arc's midpoint lies (1 - cos 45°) * r in from each
     * edge, about 0.29 * r.
     */
    public static final double COS_45 = Math.cos(Math.toRadians(45.0d));
    /**
     * Base content padding; updateContentPadding adds the same corner inset to each side before
     * passing the result to CardView.
     */
    public final Rect contentPadding;
    public final MaterialShapeDrawable cardBackground;
    public final MaterialCardView cardView;
    public Drawable checkedIcon;
    public int checkedIconMargin;
    public int checkedIconSize;
    /**
     * Applied to checkedIcon only inside setCheckedIcon, so a new tint takes effect only once the
     * icon is set again.
     */
    public ColorStateList checkedIconTint;
    public LayerDrawable checkedLayer;
    public boolean checkedStateEnabled;
    public Drawable foreground;
    /**
     * When true, updateBackgroundAndForeground leaves the view's background untouched and only
     * rewraps the foreground.
     */
    public boolean backgroundSet = false;
    public ShapeAppearanceModel shapeAppearanceModel;
    public ColorStateList strokeColor;
    public final MaterialShapeDrawable strokeDrawable;
    public int strokeWidth;
    /**
     * Created lazily by buildCheckedLayer and null until then, which makes updateRippleColor a
     * no-op before that call.
     */
    public RippleDrawable rippleDrawable;
    public ColorStateList rippleColor;
    public MaterialShapeDrawable rippleMaskDrawable;

    public CardViewHelper(MaterialCardView card, AttributeSet attrs, int defStyleAttr) {
        // MaterialCardView's own default style (its DEF_STYLE_RES is private).
        int defStyleRes = R.style.Widget_MaterialComponents_CardView;
        this.contentPadding = new Rect();
        this.cardView = card;
        // Builds the shape appearance from the card's own attrs and default style.
        this.cardBackground = new MaterialShapeDrawable(card.getContext(), attrs, defStyleAttr, defStyleRes);
        this.cardBackground.initializeElevationOverlay(card.getContext());
        this.cardBackground.setShadowColor(Color.DKGRAY);
        ShapeAppearanceModel model = this.cardBackground.getShapeAppearanceModel();
        Objects.requireNonNull(model);
        ShapeAppearanceModel.Builder builder = new ShapeAppearanceModel.Builder(model);
        // The CardView styleable is read separately, so an explicit cardCornerRadius replaces
        // every corner size of the model; without it the model's own corner sizes stay.
        TypedArray array = card.getContext()
                .obtainStyledAttributes(attrs, R.styleable.CardView, defStyleAttr, R.style.CardView);
        int cornerRadiusIndex = R.styleable.CardView_cardCornerRadius;
        if (array.hasValue(cornerRadiusIndex)) {
            builder.setAllCornerSizes(array.getDimension(cornerRadiusIndex, 0.0f));
        }
        // Must exist before setShapeAppearance runs so the stroke gets the same model; the ripple
        // mask does not exist yet and receives the model in buildCheckedLayer.
        this.strokeDrawable = new MaterialShapeDrawable();
        setShapeAppearance(builder.build());
        array.recycle();
    }

    /**
     * Takes the largest inset over the four corners, each computed from its treatment and its
     * resolved size on the background. For example, rounded corners of 8 and 0 give max(2.34, 0) =
     * 2.34.
     */
    public final float getCornerInset() {
        float inset = getShapeInset(this.shapeAppearanceModel.getTopLeftCorner(), this.cardBackground.getTopLeftCornerResolvedSize());
        CornerTreatment topRight = this.shapeAppearanceModel.getTopRightCorner();
        MaterialShapeDrawable background = this.cardBackground;
        float inset2 = Math.max(inset, getShapeInset(topRight, background.getTopRightCornerResolvedSize()));
        CornerTreatment bottomRight = this.shapeAppearanceModel.getBottomRightCorner();
        MaterialShapeDrawable background2 = this.cardBackground;
        float inset3 = Math.max(inset2, getShapeInset(bottomRight, background2.getBottomRightCornerResolvedSize()));
        CornerTreatment bottomLeft = this.shapeAppearanceModel.getBottomLeftCorner();
        MaterialShapeDrawable background3 = this.cardBackground;
        float bottomLeftInset = getShapeInset(bottomLeft, background3.getBottomLeftCornerResolvedSize());
        return Math.max(inset3, bottomLeftInset);
    }

    /**
     * A rounded corner gives (1 - cos 45°) * size, so 10 gives about 2.93. A cut corner gives half
     * the size, so 10 gives 5. Any other treatment adds nothing.
     */
    public final float getShapeInset(CornerTreatment corner, float size) {
        if (corner instanceof RoundedCornerTreatment) {
            return (float) ((1.0d - COS_45) * ((double) size));
        }
        if (corner instanceof CutCornerTreatment) {
            return size / 2.0f;
        }
        return 0.0f;
    }

    /**
     * Adds 1.5 times the maximum elevation to the corner inset, and the corner inset counts only
     * when shouldAddCornerPadding holds. For example, max elevation 4 and a rounded radius of 8
     * give 6 + 2.34 = 8.34.
     */
    public final float getInset() {
        float cornerInset = 0.0f;
        boolean addCorner = shouldAddCornerPadding();
        float elevationInset = this.cardView.getMaxCardElevation() * 1.5f;
        if (addCorner) {
            cornerInset = getCornerInset();
        }
        return elevationInset + cornerInset;
    }

    /**
     * Builds once and caches the result. Later color changes go through updateRippleColor, shape
     * changes through setShapeAppearance, and icon changes through setCheckedIcon, which swaps
     * layer 2 by the id set here. The ripple draws first, the stroke over it, and the checked icon
     * on top.
     */
    public final Drawable buildCheckedLayer() {
        if (this.rippleDrawable == null) {
            this.rippleMaskDrawable = new MaterialShapeDrawable(this.shapeAppearanceModel);
            this.rippleDrawable = new RippleDrawable(this.rippleColor, null, this.rippleMaskDrawable);
        }
        if (this.checkedLayer == null) {
            StateListDrawable stateList = new StateListDrawable();
            Drawable icon = this.checkedIcon;
            if (icon != null) {
                stateList.addState(CHECKED_STATE_SET, icon);
            }
            this.checkedLayer = new LayerDrawable(new Drawable[]{this.rippleDrawable, this.strokeDrawable, stateList});
            this.checkedLayer.setId(2, R.id.mtrl_card_checked_layer_id);
        }
        return this.checkedLayer;
    }

    /**
     * Insets apply only with compat padding. Vertical uses the full getInset, while horizontal
     * uses just 1x the maximum elevation plus the corner inset. With elevation 4 and corner inset
     * 2.34, vertical is ceil(8.34) = 9 and horizontal is ceil(6.34) = 7; without compat padding
     * both are 0.
     */
    public final Drawable wrapWithInset(Drawable drawable) {
        int horizontalInset = 0;
        int verticalInset = 0;
        if (this.cardView.getUseCompatPadding()) {
            verticalInset = (int) Math.ceil(getInset());
            float maxCardElevation = this.cardView.getMaxCardElevation();
            boolean addCorner = shouldAddCornerPadding();
            float cornerInset = 0.0f;
            if(addCorner) {
                cornerInset = getCornerInset();
            }
            horizontalInset = (int) Math.ceil(maxCardElevation + cornerInset);
        }
        return new ZeroMinInsetDrawable(drawable, horizontalInset, verticalInset, horizontalInset, verticalInset);
    }

    /**
     * mutate keeps the tint from reaching other users of the same drawable. If the checked layer
     * already exists, its icon layer is replaced with a fresh state list; otherwise
     * buildCheckedLayer picks up checkedIcon later. A null icon leaves an empty state list.
     */
    public final void setCheckedIcon(Drawable icon) {
        this.checkedIcon = icon;
        if (icon != null) {
            this.checkedIcon = icon.mutate();
            DrawableCompat.setTintList(this.checkedIcon, this.checkedIconTint);
        }
        if (this.checkedLayer != null) {
            StateListDrawable stateList = new StateListDrawable();
            Drawable checked = this.checkedIcon;
            if (checked != null) {
                stateList.addState(CHECKED_STATE_SET, checked);
            }
            this.checkedLayer.setDrawableByLayerId(R.id.mtrl_card_checked_layer_id, stateList);
        }
    }

    public final void setShapeAppearance(ShapeAppearanceModel model) {
        this.shapeAppearanceModel = model;
        this.cardBackground.setShapeAppearanceModel(model);
        MaterialShapeDrawable background = this.cardBackground;
        // Shadow bitmap drawing is turned on only for shapes that are not a plain round rect.
        background.setShadowBitmapDrawingEnable(!background.isRoundRect());
        MaterialShapeDrawable stroke = this.strokeDrawable;
        if (stroke != null) {
            stroke.setShapeAppearanceModel(model);
        }
        // The ripple mask stays null until buildCheckedLayer runs, so it only follows shape
        // changes made after that.
        MaterialShapeDrawable rippleMask = this.rippleMaskDrawable;
        if (rippleMask != null) {
            rippleMask.setShapeAppearanceModel(model);
        }
    }

    /**
     * Corner padding needs all three conditions: prevent-overlap on, a round-rect background, and
     * compat padding.
     */
    public final boolean shouldAddCornerPadding() {
        return this.cardView.getPreventCornerOverlap() && this.cardBackground.isRoundRect() && this.cardView.getUseCompatPadding();
    }

    /**
     * The corner inset applies when prevent-overlap is on and either the shape is not a round rect
     * or compat padding is used. (1 - cos 45°) times CardView's radius is then subtracted when
     * prevent-overlap and compat padding are both on, and the int cast truncates toward zero.
     * Example: cut corners of 8, CardView radius 8 and no compat padding give 4 per side; rounded
     * 8 with compat padding gives 2.34 - 2.34 = 0.
     */
    public final void updateContentPadding() {
        boolean addCornerInset = false;
        MaterialCardView card = this.cardView;
        boolean preventOverlap = card.getPreventCornerOverlap();
        if(preventOverlap) {
            addCornerInset = !this.cardBackground.isRoundRect();
        }
        float cornerInset = 0.0f;
        if(!addCornerInset) {
            addCornerInset = shouldAddCornerPadding();
        }
        if(addCornerInset) {
            cornerInset = getCornerInset();
        }

        MaterialCardView card2 = this.cardView;
        boolean preventOverlap2 = card2.getPreventCornerOverlap();
        // CardView's own radius, not MaterialCardView's shape radius.
        float radius = (Float) callCardMethod(this.cardView, "getCardViewRadius", new Class<?>[0]);
        float factor = (float) ((1 - COS_45) * radius);
        float compat = preventOverlap2 && this.cardView.getUseCompatPadding() ? factor : 0.0f;
        int inset = (int) (cornerInset - compat);
        CardView baseCard = this.cardView;
        Rect padding = this.contentPadding;
        int left = padding.left + inset;
        int top = padding.top + inset;
        int right = padding.right + inset;
        int bottom = padding.bottom + inset;
        // CardView.setContentPadding, past MaterialCardView's override (which would come back here).
        callCardMethod(baseCard, "setAncestorContentPadding",
                new Class<?>[]{int.class, int.class, int.class, int.class}, left, top, right, bottom);
    }

    /**
     * Both drawables are rewrapped on each call, so call again after any change to elevation,
     * compat padding or shape that moves the insets.
     */
    public final void updateBackgroundAndForeground() {
        if (!this.backgroundSet) {
            callCardMethod(this.cardView, "setBackgroundInternal", new Class<?>[]{Drawable.class},
                    wrapWithInset(this.cardBackground));
        }
        this.cardView.setForeground(wrapWithInset(this.foreground));
    }

    /**
     * Does nothing before buildCheckedLayer has created the ripple; that method reads rippleColor
     * itself when it does.
     */
    public final void updateRippleColor() {
        RippleDrawable rd = this.rippleDrawable;
        if(rd != null) {
            rd.setColor(this.rippleColor);
        }
    }

    public final void setCardBackgroundColor(ColorStateList color) {
        this.cardBackground.setFillColor(color);
    }

    /**
     * Uses the current strokeWidth and strokeColor fields, so set both before calling.
     */
    public final void updateStroke() {
        this.strokeDrawable.setStroke(this.strokeWidth, this.strokeColor);
    }

    /**
     * MaterialCardView keeps these package-private: getCardViewRadius (CardView's radius),
     * setAncestorContentPadding (CardView's content padding) and setBackgroundInternal (the
     * background without MaterialCardView's custom-background override).
     */
    private static Object callCardMethod(CardView card, String name, Class<?>[] types, Object... args) {
        try {
            // getDeclaredMethod finds only methods declared on MaterialCardView itself. Any lookup
            // or invocation failure, including an exception thrown inside the method, becomes an
            // IllegalStateException naming the method.
            Method method = MaterialCardView.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(card, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("MaterialCardView." + name, e);
        }
    }
}
