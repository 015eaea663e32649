/*
 * A borderless dialog that shows one bitmap with a caption in a pinch-zoomable view, plus a close
 * icon. The constructor does all the work: it stretches the image, paints it onto a white 800 by
 * 800 canvas framed in white, hands that bitmap to the view and frees the scaled copy. dismiss
 * recycles the composed bitmap, so a closed dialog must not be shown again.
 */
package com.welvelin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelin.ui.PinchImageView;

public class ImageDialog extends Dialog {
    Context context;

    String textA;
    String textB;
    Bitmap bitmapA;
    Bitmap bitmapB;

    private static final int BG_COLOR = Color.WHITE;

    PinchImageView imageView;
    Bitmap resizedBitmap;
    Bitmap finalBmp;

	public ImageDialog( Context context, Bitmap image, String text ) {
		super(context, R.style.ImageDialog);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_image);
        this.context = context;
        ImageView close = (ImageView) findViewById(R.id.close);
		imageView = (PinchImageView) findViewById(R.id.image);
        TextView textDescription = (TextView) findViewById(R.id.description);
        textDescription.setText(text);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

		// The image is stretched to exactly 800 by 800 whatever its proportions, so a 1600x800
		// source is squeezed to half its width.
		resizedBitmap = Bitmap.createScaledBitmap(image, 800, 800, true);
        
        Config conf = Config.ARGB_8888;
        finalBmp = Bitmap.createBitmap(800, 800, conf);
        Canvas canvas = new Canvas(finalBmp);
        
        // The white fill shows through wherever the scaled image has transparent pixels.
        canvas.drawColor(BG_COLOR);
        canvas.drawBitmap(resizedBitmap, 0, 0, null);      

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(40);

        // Each 40-pixel line is centred on a canvas edge, so half of it falls outside. A line
        // along y=0 covers y from -20 to 20, which leaves a 20-pixel white frame on all four
        // sides.
        canvas.drawLine(0, 0, resizedBitmap.getWidth(), 0, paint);
        canvas.drawLine(resizedBitmap.getWidth(), 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), paint);
        canvas.drawLine(resizedBitmap.getWidth(), resizedBitmap.getHeight(), 0, resizedBitmap.getHeight(), paint);
        canvas.drawLine(0, resizedBitmap.getHeight(), 0, 0, paint);

		imageView.setImageBitmap(finalBmp);

        // Only the scaled copy is freed here. finalBmp is still being shown and is recycled in
        // dismiss. A source already 800x800 may come back as itself, and stays the caller's.
        if (resizedBitmap != image) {
            resizedBitmap.recycle();
        }
        resizedBitmap = null;
        System.gc();
	}

	@Override
	public void dismiss() {
		// Recycling comes after the window is dismissed, so the view no longer draws finalBmp.
		// Nulling the fields makes a second call skip both recycles.
		super.dismiss();
        if( resizedBitmap !=null ) {
            resizedBitmap.recycle();
        }
        if( finalBmp != null ) {
            finalBmp.recycle();
        }
        resizedBitmap = null;
        finalBmp = null;
        System.gc();
	}

}
