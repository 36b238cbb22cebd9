import javax.microedition.lcdui.Graphics;

// ------------------------------------------------------------
// Прокручиваемая область многострочного текста.
// ------------------------------------------------------------
public final class TextView
{
    // Активный экземпляр шрифта для измерений/отрисовки
    private FontRenderer font = null;

    // Предрассчитанные строки, вычисленные `FontRenderer.wrapText`
    private String[] words;

    // Текущий вертикальный сдвиг в единицах <<10
    private int scrollPos = 0;

    // Количество строк в текущем тексте
    private int lineCount;

    // Вычисленная общая высота контента
    private static int contentHeight;

    // Флаги стиля области
    private int flags;

    // X-координата левого края области
    private int left;

    // Y-координата верхнего края области
    private int top;

    // Ширина области
    private int width;

    // Высота области
    private static int viewHeight;

    // true, если полосу прокрутки разрешено рисовать
    private boolean dirty;

    // true, если требуется скроллинг (контент выше области)
    private boolean scrollable;

    // Отрисовщик полосы прокрутки
    private ProgressBar scroller;

    // Инициализация просмотра относительно заданного шрифта
    public final void attach(FontRenderer fontRenderer)
    {
        // Создаём скроллбар
        scroller = new ProgressBar();

        font = fontRenderer;
    }

    // Разбивает строку по границам слов и оценивает высоту контента
    public final void setText(String st)
    {
        // attach and setWidth must run first, because wrapping needs the font and the width.
        words = font.wrapText(st, ' ', width);
        lineCount = words.length;
        // The height is stored in a static field, so the last setText call wins for all views. 5
        // lines of 14 px give 71.
        contentHeight = (lineCount * font.metrics.getHeight()) + 1;
        // This keeps a 20 px margin. resetScroll compares against the full view height, so the two
        // checks can disagree.
        if (contentHeight > viewHeight - 20) scrollable = true;
        else scrollable = false;
        scrollPos = 0;
    }

    // Возвращает высоту содержимого, вычисленную при последней оценке
    public static int getContentHeight()
    {
        return contentHeight;
    }

    // Задаёт левую границу области текста
    public final void setLeft(int value)
    {
        left = value;
    }

    // (Пере)задаёт верхнюю границу видимой области
    public final void setTop(int value)
    {
        top = value;
        // The scroller is moved only when the text already needs scrolling.
        if (scrollable) scroller.setBounds(scroller.getX(), top + (scroller.getBorderSize()) + (scroller.getInset()), scroller.getWidth(), scroller.getHeight());
    }

    // Задаёт ширину области рисования
    public final void setWidth(int l)
    {
        width = l;
    }

    // Устанавливает доступную высоту области
    public static void setViewHeight(int value)
    {
        viewHeight = value;
    }

    // Устанавливает флаги стиля и гарантирует наличие флага 2
    public final void setFlags(int value)
    {
        flags = value;
        // Bit 2 is always set, whatever value is passed.
        if ((flags & 2) == 0) flags |= 2;
    }

    // Разрешает отрисовку полосы прокрутки
    public final void markDirty(boolean b)
    {
        dirty = true;
    }

    // Рисует видимые строки и скроллбар, когда требуется
    public final int paintText(Graphics g)
    {

        int m = contentHeight;
        if (m > viewHeight) m = viewHeight;
        // Верхняя граница текста, полученная при отрисовке нижней панели
        // Before load step 7 (the first run's language choice) there is no game, so no footer.
        int windowBottom = GameController.getInstance().gameView == null ? top : GameController.getInstance().gameView.getFooter().drawFooter(g, m + 10);
        GameController.selectFont(1, 2);
        FontRenderer tr = font;
        String[] lines = words;
        int x = left;
        int w = width;
        int h = viewHeight;
        // The scroll offset is zero or negative, so lines scrolled above the top start at a
        // negative offset.
        int i = scrollPos >> 10;
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int vx = x > clipX ? x : clipX;
        int vy = windowBottom > clipY ? windowBottom : clipY;
        int vh = windowBottom + h < clipY + ch ? windowBottom + h - vy : clipY + ch - vy;
        // The clip becomes the intersection of the text area and the clip in effect on entry.
        g.setClip(vx, vy, x + w < clipX + cw ? x + w - vx : clipX + cw - vx, windowBottom + h < clipY + ch ? windowBottom + h - vy : clipY + ch - vy);

        int l = x + (w >> 1);
        for (int j = 0; j < lines.length; j++)
        {
            // Lines are anchored at the horizontal centre of the area. Lines that lie wholly above
            // the visible top are skipped.
            if (windowBottom + i + tr.metrics.getHeight() > vy) tr.drawString(g, lines[j], l, windowBottom + i, 1);
            i += tr.metrics.getHeight();
            // Drawing stops at the first line that starts below the visible bottom.
            if (windowBottom + i > vy + vh) break;
        }
        g.setClip(clipX, clipY, cw, ch);
        if ((scrollable) && (dirty)) scroller.paint(g);
        // The scroller is painted under the original clip, and then the clip is left at the full
        // 240×320 area.
        g.setClip(0, 0, GameController.screenWidth, 320);
        return windowBottom;
    }

    // Сдвигает текст на заданный шаг, не выходя за начало
    public final void scrollBy(int i)
    {
        if (scrollable)
        {
            scrollPos += i;
            // Only positions whose whole part exceeds 0 are reset to zero,
            // so values from 1 to 1023 remain.
            if (scrollPos >> 10 > 0) scrollPos = 0;
            scroller.setFillOffset(ProgressBar.toPercentFixed((-scrollPos >> 10), contentHeight));
        }
    }

    // Эквивалент `scrollBy(a * factor11 >> 10)`, при factor11 <= 0 шаг равен 1
    public final void scrollByFactor(int a, int factor11)
    {
        int step = 0;
        if (factor11 > 0) step = a * factor11 >> 10;
        else step = 1;
        scrollBy(step);
    }

    // Сдвигает текст в обратную сторону, не выходя за конец содержимого
    public final void scrollUp(int a)
    {
        if (scrollable)
        {
            scrollPos -= a;
            // The lower limit is content minus view height. For content 400 and view 300 that is
            // -100 px, or -102400. setText's 20 px margin can leave a text that fits scrollable; its
            // limit is the top, 0.
            if (scrollPos >> 10 < -(contentHeight - viewHeight)) scrollPos = Math.min(0, viewHeight - contentHeight) << 10;
            scroller.setFillOffset(ProgressBar.toPercentFixed((-(scrollPos >> 10)), contentHeight));
        }
    }

    // Эквивалент `scrollUp(a * factor11 >> 10)`, при factor11 <= 0 шаг равен 1
    public final void scrollUpByFactor(int a, int factor11)
    {
        int step = 0;
        if (factor11 > 0) step = a * factor11 >> 10;
        else step = 1;
        scrollUp(step);
    }

    // Пересчитывает необходимость прокрутки по размеру контента и видимой высоте
    public final void resetScroll()
    {
        // The text is scrollable only when it is taller than the view. Otherwise the position
        // returns to the top.
        if (contentHeight > viewHeight)
        {
            scrollable = true;
            scroller.setFillSize(ProgressBar.toPercentFixed(viewHeight, contentHeight));
            scroller.setFillOffset(ProgressBar.toPercentFixed((-(scrollPos >> 10)), contentHeight));
        }
        else
        {
            scrollable = false;
            scrollPos = 0;
        }
    }

    // Вычисляет область для отрисовки скроллбара
    public final void drawCursor(int w, int bh)
    {

        // The scroller is 10 px wide, sits just right of the text area and is bh high.
        scroller.setBounds(left + width, top, 10, bh);
    }

    // Настраивает стиль скроллбара (толщина, цвета, поля)
    public final void applyStyle(int argb, int Scroller2, int scrollerColour, int Scroller3, int scrollerColour2)
    {
        scroller.setHorizontalInset(2);
        scroller.setInset(1);
        scroller.setBorderSize(1);
        scroller.setColor(0xFFFFFF);
    }

    // Возвращает Y-координату верхней границы области
    public final int getTop()
    {
        return top;
    }

    // Возвращает X-координату левой границы области
    public final int getLeft()
    {
        return left;
    }

    // Возвращает высоту видимой области
    public static int getViewHeight()
    {
        return viewHeight;
    }

    // Возвращает ширину области рисования
    public final int getWidth()
    {
        return width;
    }
}
