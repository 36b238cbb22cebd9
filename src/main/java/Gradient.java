import java.util.Random;

import javax.microedition.lcdui.Graphics;

// ------------------------------------------------------------
// Простой утилитарный класс для заливки градиентов и вспомогательных вычислений.
// ------------------------------------------------------------
public final class Gradient
{
    // Используется для генерации случайной вариации при расчётах
    private static Random gen = new Random();
    // Буферы RGB, переиспользуемые при заливке градиентов
    private static int r;
    private static int g;
    private static int b;

    static
    {
        // Таблица косинусов с шагом 2 градуса в формате <<10 (не используется)
        short[] cosTable = {1024, 1023, 1022, 1018, 1014, 1008, 1002, 994, 984, 974, 962, 949, 935, 920, 904, 887, 868, 849,
                828, 807, 784, 761, 737, 711, 685, 658, 630, 602, 573, 543, 512, 481, 449, 416, 384, 350, 316, 282, 248,
                213, 178, 143, 107, 71, 36, 0};
    }

    // Задаёт начальное значение генератора
    public static void seed(int seed)
    {
        gen.setSeed(seed);
    }

    // Генерирует случайное целое значение в диапазоне [min, max] включительно
    public static int randomInt(int min, int max)
    {
        // max must not be less than min. randomInt(3, 5) gives 3, 4 or 5.
        return min + (Math.abs(gen.nextInt()) % ((max + 1) - min));
    }

    // Вертикальный градиент полосами по 4 пикселя
    public static void fillGradientVertical(Graphics g, int x, int y, int w, int h, int colour, int colour2)
    {
        int r1 = (colour >> 16) & 0xFF, g1 = (colour >> 8) & 0xFF, b1 = colour & 0xFF;
        int r2 = (colour2 >> 16) & 0xFF, g2 = (colour2 >> 8) & 0xFF, b2 = colour2 & 0xFF;
        // Bands are 4 px high, so the last band can overrun h. With h = 10, bands at 0, 4 and 8
        // cover 12 rows.
        for (int i = 0; i < h; i += 4)
        {
            // The colour is taken at i/h, so the end colour is never reached. Going from black to
            // red with h = 8, red is 0 and then 127.
            g.setColor(r1 + (r2 - r1) * i / h, g1 + (g2 - g1) * i / h, b1 + (b2 - b1) * i / h);
            g.fillRect(x, y + i, w, 4);
        }
    }

    // Горизонтальный градиент
    public static void fillGradientHorizontal(Graphics g, int x, int y, int w, int h, int colour, int colour2)
    {
        int r1 = (colour >> 16) & 0xFF, g1 = (colour >> 8) & 0xFF, b1 = colour & 0xFF;
        int r2 = (colour2 >> 16) & 0xFF, g2 = (colour2 >> 8) & 0xFF, b2 = colour2 & 0xFF;
        int rs = (r2 - r1), gs = (g2 - g1), bs = (b2 - b1);

        // With w of 0 or less nothing is drawn, so there is no division by zero.
        for (int i = 0; i < w; i++)
        {
            g.setColor(r1 + (i * rs / w), g1 + (i * gs / w), b1 + (i * bs / w));
            g.fillRect(x + i, y, 1, h);
        }
    }

    // Горизонтальный градиент, залитый на заданный процент ширины
    public static void fillGradientPartial(Graphics graphics, int x, int y, int w, int h, int startColour, int endColour, int barPercentage, int hystModifier)
    {
        // Если значение больше 100%,  ограничиваем
        if (barPercentage > 100)
        {
            barPercentage = 100;
        }
        // Раскладываем начальный и конечный цвета на компоненты
        int sr = (startColour >> 16) & 0xFF, sg = (startColour >> 8) & 0xFF, sb = startColour & 0xFF;
        int er = (endColour >> 16) & 0xFF, eg = (endColour >> 8) & 0xFF, eb = endColour & 0xFF;

        // Длина заливки в пикселях
        int fill = w * barPercentage / 100;

        for (int i = 0; i < fill; i++)
        {
            r = sr + (i * (er - sr) / w);
            g = sg + (i * (eg - sg) / w);
            b = sb + (i * (eb - sb) / w);

            // Нигде не будет отрицательного цвета
            if (r < 0)
                r = 0;
            if (g < 0)
                g = 0;
            if (b < 0)
                b = 0;

            // Ставим цвет
            graphics.setColor(r, g, b);
            graphics.fillRect(x + i, y, 1, h);
        }
    }

    // Преобразует значение по процентам в абсолютные единицы
    public static int percentOf(int data, int percentage)
    {
        // The result truncates toward zero, so percentOf(240, 25) gives 60 and percentOf(7, 50)
        // gives 3.
        return data * percentage / 100;
    }
}
