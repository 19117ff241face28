/*
 * A Gallery that tilts each child and pushes it back according to how far its centre lies from the
 * gallery's centre. Every constructor switches on static transformations so that
 * getChildStaticTransformation is called for each child. That method computes a clamped offset,
 * and transformImage turns the offset into a camera matrix.
 */
package com.welvivex.client.ui.school;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A cover-flow gallery: the centred picture faces the viewer, and the others turn away and
 * recede the further they are from the centre.
 */
public class GalleryFlow extends Gallery {

	/** The largest turn, in degrees, of a picture beside the centre. */
	private static final int MAX_ROTATION_ANGLE = 50;
	/** How far, in camera units, a fully turned picture moves back. */
	private static final int MAX_DEPTH = 150;

	private Camera camera = new Camera();

	public GalleryFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int childWidth = child.getWidth();
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		// The offset is measured in child widths and is positive when the child lies left of
		// centre. With a 400 px content width the centre is 200; a 200 px child centred at 300
		// gives -0.5, which means -25 degrees and a depth of 75.
		float offset = childWidth == 0 ? 0 : (float) (center - childCenter) / childWidth;
		offset = Math.max(-1f, Math.min(1f, offset));
		transformImage(t, child.getWidth(), child.getHeight(), (int) (offset * MAX_ROTATION_ANGLE),
				Math.abs(offset));
		return true;
	}

	private void transformImage(Transformation t, int width, int height, int rotationAngle, float distance) {
		Matrix matrix = t.getMatrix();
		// save and restore stop the shared camera from carrying this child's translation and
		// rotation into the next child.
		camera.save();
		camera.translate(0f, 0f, MAX_DEPTH * distance);
		camera.rotateY(rotationAngle);
		camera.getMatrix(matrix);
		// Shifting before and after the camera matrix makes the turn pivot on the child's centre
		// instead of its top-left corner.
		matrix.preTranslate(-width / 2f, -height / 2f);
		matrix.postTranslate(width / 2f, height / 2f);
		camera.restore();
	}
}
