// Stand-in for the confetti particle library (particle shapes): each shape draws itself in a square of the given
// size centred on the origin.
package confetti;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public abstract class Shape {
    public abstract void draw(Canvas canvas, Paint paint, float size);

    /** A rectangle as wide as the size and heightRatio times as high. */
    public static class Rectangle extends Shape {
        public final float heightRatio;

        public Rectangle(float heightRatio) {
            this.heightRatio = heightRatio;
        }

        @Override
        public void draw(Canvas canvas, Paint paint, float size) {
            float h = size * heightRatio;
            canvas.drawRect(-size / 2, -h / 2, size / 2, h / 2, paint);
        }
    }

    public static class Square extends Rectangle {
        public Square() {
            super(1f);
        }
    }

    public static class Circle extends Shape {
        @Override
        public void draw(Canvas canvas, Paint paint, float size) {
            canvas.drawCircle(0, 0, size / 2, paint);
        }
    }

    /** A five-pointed star. */
    public static class Star extends Shape {
        @Override
        public void draw(Canvas canvas, Paint paint, float size) {
            Path path = new Path();
            for (int i = 0; i < 10; i++) {
                double a = Math.PI * i / 5 - Math.PI / 2;
                float r = i % 2 == 0 ? size / 2 : size / 5;
                float x = (float) (r * Math.cos(a));
                float y = (float) (r * Math.sin(a));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
