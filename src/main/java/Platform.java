// ------------------------------------------------------------
// Проверка наличия PIM API и запуск фонового загрузчика.
// ------------------------------------------------------------
public final class Platform
{
    // Флаг готовности; сбрасывается при запуске загрузчика
    public static boolean ready = false;

    // Счётчик, задаваемый через setCounter
    private static int counter = 0;

    // Таблица строковых данных
    public static String[][] table = null;

    // Возвращает true, если на устройстве доступен PIM API
    public static boolean isPimAvailable()
    {
        try
        {
            // Looking up the class by name detects the PIM API without linking against it. A
            // missing class gives false.
            Class.forName("javax.microedition.pim.PIM");
            return true;
        }
        catch (Exception e1)
        {
            return false;
        }
    }

    // Возвращает текущее значение счётчика
    public static int getCounter()
    {

        return counter;

    }

    // Сбрасывает флаг готовности и запускает фоновый загрузчик
    public static void startWorker()
    {
        // The flag is cleared before the thread starts. Each call starts another thread.
        ready = false;

        new Thread(new ContactLoader()).start();
    }

    // Задаёт текущее значение счётчика
    static int setCounter(int i)
    {
        return counter = i;
    }
}
