package com.brimelio.cuaderno.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.EquivalenciaTable;

import java.util.List;

/**
 * Bar chart with one bar per equivalence; each bar's height is the number of data values that fall
 * into that equivalence.
 */
public class GraficoBarrasView extends View {

    /**
     * Objeto para dibujar la información numérica
     */
    private Paint textPaint;

    /**
     * Array de etiquetas de la equivalencias
     */
    private String[] labels;

    /**
     * Array con las cantidades correspondientes a cada equivalencia
     */
    private int[] counts;

    /**
     * Valor máximo para la escala que dibujaremos
     */
    private double maxCount;

    /**
     * Objeto para dibujar las barras
     */
    private Paint barPaint;

    /**
     * Espacio en pixeles entre cada uno de los elementos (barra, etiquetas, cantidades)
     */
    private int padding;

    /**
     * rectángulo para calcular el tamaño del texto
     */
    private Rect textBounds;

    // Propiedades para la lógica de dibujado (no reservamos memoria a cada frame para guardarlas
    // aqui)
    private float left;
    private float top;
    private float right;
    private float bottom;
    private float barWidth;

    /**
     * Indica si existen notas para mostrar o no
     */
    private boolean hasData;

    /**
     * Mensaje a mostrar en caso de que no existan las suficientes equivalencias
     */
    private String emptyEquivalencesText;

    /**
     * Mensaje a mostrar en caso de que no existan notas
     */
    private String emptyNotesText;


    /**
     * 
     * @see android.view.View#View(android.content.Context)
     */
    public GraficoBarrasView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * 
     * @see android.view.View#View(android.content.Context, android.util.AttributeSet)
     */
    public GraficoBarrasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    /**
     * 
     * @see android.view.View#View(android.content.Context, android.util.AttributeSet, int)
     */
    public GraficoBarrasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * 
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Necesitamos computar los valores mínimos teniendo en cuenta el relleno
        int minWidth = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();

        int minHeight = getPaddingBottom() + getPaddingTop() + getSuggestedMinimumHeight();

        // Vamos a tomar el tamaño máximo entre el mínimo y el definido en el layout
        int w = Math.max(minWidth, MeasureSpec.getSize(widthMeasureSpec));
        // Never smaller than the padding plus the suggested minimum, even when the spec mode is
        // UNSPECIFIED with size 0.
        int h = Math.max(minHeight, MeasureSpec.getSize(heightMeasureSpec));

        setMeasuredDimension(w, h);
    }


    /**
     * 
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Obtener los límites del dibujable teniendo en cuenta el relleno
        left = getPaddingLeft();
        top = getPaddingTop();
        right = w - getPaddingRight();
        bottom = h - getPaddingBottom();

        // Inicializar el ancho de las barras con el nuevo tamaño
        computeBarWidth();
    }


    /**
     * 
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Si no tenemos equivalencias solo dibujamos el mensaje
        if (labels == null || labels.length == 0) {
            // These coordinates are measured from the padded edges, not offset by left or top, so
            // the message sits slightly off center when padding is not zero.
            float x = (right - left) / 2;
            float y = (bottom - top) / 2;
            // hasData true with no labels means there are values but no equivalences; otherwise
            // there are no values at all.
            if (hasData) {
                canvas.drawText(emptyEquivalencesText, x, y, textPaint);
            } else {
                canvas.drawText(emptyNotesText, x, y, textPaint);
            }
            return;
        }


        // Altura del texto con padding para las etiquetas o etiqueta
        textPaint.getTextBounds("A", 0, 1, textBounds);
        float textHeight = textBounds.height() + padding;

        // Altura total del dibujo
        float drawableHeight = bottom - top - textHeight * 2 - padding * 2;

        // Pixeles por cada unidad de cantidad
        float barHeightWeight = drawableHeight / (float) maxCount;

        // Posicion en y de la etiqueta del eje de las x
        float labelBottom = bottom - textHeight / 2;

        // Dibujar las barras
        int barLeft = (int) left;
        int barBottom = (int) (bottom - textHeight);
        for (int i = 0; i < labels.length; i++) {
            float labelLeft = barLeft + barWidth / 2;

            // Cantidad que hay de cada columna
            int count = counts[i];

            // Dibujar el número de elementos para esa columna
            canvas.drawText(Integer.toString(count), labelLeft, top + textHeight, textPaint);

            // Dibujar la escala, barra
            float barHeight = barBottom;
            // Empty columns get a 1 px stub so they remain visible.
            if (count > 0) {
                barHeight -= barHeightWeight * count;
            } else {
                barHeight -= 1;
            }

            // The rectangle is inset by padding on both sides to leave gaps between bars and is
            // lifted by padding off the baseline.
            canvas.drawRect(barLeft + padding, barHeight - padding, barLeft + barWidth - padding,
                    barBottom - padding, barPaint);


            // Dibujar la etiqueta
            if (labels[i] != null) {
                canvas.drawText(labels[i], labelLeft, labelBottom, textPaint);
            }

            // recalcular el inicio de la barra
            barLeft += barWidth;
        }
    }


    /**
     * Toma los datos para dibujar la barra y lo pinta
     */
    public void setDatos(EquivalenciaTable table, List<Double> datos) {

        // State is reset first, so null or empty input shows the empty-state message in onDraw.
        labels = null;
        hasData = (datos != null && !datos.isEmpty());
        counts = null;
        maxCount = 0d;
        
        if (table != null && hasData) {
            double[] medias = table.getMedias();
            labels = new String[medias.length];
            counts = new int[medias.length];

            for (int i = 0; i < medias.length; i++) {
                labels[i] = table.abbreviationFor(medias[i]);
            }

            for (Double media : datos) {
                // Values with a negative index are not counted in any bar.
                int idx = table.indexOf(media.doubleValue());
                if (idx >= 0) {
                    counts[idx]++;
                }
            }

            // verificar el valor máximo
            maxCount = 0;
            for (int count : counts) {
                if (maxCount < count) {
                    maxCount = count;
                }
            }

            // Nuevas etiquetas, recalcular el tamaño de las barras
            computeBarWidth();
        }
        invalidate();
    }


    /**
     * Inicializar lienzo
     * 
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {

        // Por defecto: barras #45b5dd, texto #101010
        int barColor = 0xFF45B5DD;
        int textColor = 0xFF101010;

        // Fuera del modo diseñador, usar dibujado por software
        if (!isInEditMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Drawing is forced onto a software layer outside the layout editor, on devices from
            // Honeycomb on.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Colores personalizados
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, com.brimelio.cuaderno.R.styleable.GraficoBarrasView);
            // The TypedArray is never recycled.
            barColor = attributes.getColor(com.brimelio.cuaderno.R.styleable.GraficoBarrasView_colorBarras, 0xFF45B5DD);
            textColor = attributes.getColor(com.brimelio.cuaderno.R.styleable.GraficoBarrasView_colorTexto, 0xFF101010);
        }

        // No crear a cada dibujado objetos para calcular el tamaño del texto
        textBounds = new Rect();

        // Espacio en pixeles (blanco entre cada elemento)
        final float density = getResources().getDisplayMetrics().density;
        // 10 dp rounded to pixels; e.g. a density of 2.0 gives 20 px.
        padding = (int) (density * 10 + 0.5f);

        // Barras
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(barColor);
        barPaint.setStrokeWidth(2.0f);

        // Texto de etiquetas y números
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(density * 12 + 0.5f);
        textPaint.setTextAlign(Paint.Align.CENTER); // para etiquetas y números

        // Resource strings
        emptyEquivalencesText = context.getString(R.string.grafico_sin_equivalencias);
        emptyNotesText = context.getString(R.string.grafico_sin_notas);
    }


    /**
     * Inicializa el tamaño de las columnas utilizando el tamaño de dibujado y las etiquetas
     */
    private void computeBarWidth() {
        float drawableWith = right - left;
        // With no labels the previous bar width is kept; it is unused because onDraw returns
        // early.
        if (labels != null) {
            barWidth = drawableWith / labels.length;
        }
    }
}
