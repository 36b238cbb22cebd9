import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// ------------------------------------------------------------
// Управляет визуальными сценами. Хранит метки, флаги и
// состояние текстового просмотра.
// ------------------------------------------------------------
public final class SceneManager
{
    // Экземпляр текущего набора шрифтов/ресурсов
    public FontRenderer font;

    // Список доступных сцен/экранов
    private Vector tracks = new Vector();

    // Текущий активный список/панель
    private MenuPanel current;

    // Массив меток (названий элементов) переданных менеджеру
    private String[] labels;

    // Массив флагов с произвольным назначением
    boolean[] flags;

    // Текстовое представление просмотра
    TextView view = null;

    // Список зарегистрированных областей размещения
    private Vector overlays = new Vector();

    // Активная область размещения
    private Placement overlay = null;

    // Счётчик сдвигов (анимация)
    private static int accumulator;

    // Флаг активности анимации
    private static boolean active;

    // Метка времени последнего кадра (миллисекунды)
    private static long lastTick;

    // Обновляет состояние анимации и сценарных эффектов
    public final void update(int delta)
    {
        // Коэффициент скорости анимации (1024 для фиксированной точки)
        int step = delta * 1024 / 100;

        // Перезапуск счётчика если ушёл в отрицательные значения
        if (accumulator < 0)
        {
            // A negative counter is only ever reset here, before the toggle logic below runs, so
            // the toggle always starts from zero and the inactive state.
            accumulator = 0;
            active = false;
        }

        // Управление активностью анимации
        if (!active)
        {
            // The counter is fixed point with 10 fraction bits. Inactive, it climbs until its
            // whole part reaches 4 (4096), then becomes active. Active, it falls back to 0. At
            // delta 100 one step is 1024, so each half of the cycle lasts four calls.
            if ((accumulator += step) >> 10 >= 4) active = true;
        }
        else if ((accumulator -= step) <= 0)
        {
            active = false;
        }

        // Скроллинг текущей панели
        if (GameController.moveMode != -1 || GameController.moveStep != -1)
        {
            // The slide has two phases. moveMode 0 slides out left and is followed by moveStep 0,
            // which slides back down to zero. moveMode 1 slides out right and is followed by
            // moveStep 1, which slides back up to zero. Both at -1 means nothing is moving.
            int scrollStep = GameController.moveSpeed * delta / 100;

            // Определение размеров заголовка текущей вкладки
            int headerWidth;
            // current must be non-null while a slide is in progress. The header is the selected
            // item of the current panel.
            TileLayer header = current.getItem(MenuPanel.getSelected());
            int headerId = header.getIndex();
            // An active item is measured as its label text, and any other item as a single
            // character of the font.
            if (header.active) headerWidth = current.getOwner().font.getTextWidth(current.getOwner().labels[headerId]);
            else headerWidth = current.getOwner().font.getCharWidth(headerId);

            // moveOffset is in pixels shifted left by 10. The outward slide ends once the header
            // has moved half a screen plus half its own width. With a 240 px screen and a 60 px
            // header, that is 150 px.
            if (GameController.moveMode == 0)
            {
                // Сдвиг влево
                if ((GameController.moveOffset -= scrollStep) >> 10 <= -(GameController.getScreenWidth() / 2 + headerWidth / 2))
                {
                    // Переход к содержимому вкладки
                    int[] command2 = newRecord(5, 0);
                    // Order matters. The command is dispatched and secondary events are processed
                    // before the phase flags are switched.
                    GameController.current.dispatchCommand(current.getOwner(), command2);
                    GameController.current.processSecondaryEvents(current.getOwner());
                    GameController.moveMode = -1;
                    GameController.moveStep = 0;

                    // Смещение для вкладки
                    if (header.active) headerWidth = current.getOwner().font.getTextWidth(current.getOwner().labels[headerId]);
                    else headerWidth = current.getOwner().font.getCharWidth(headerId);
                    // The width is measured again after the dispatch. The offset restarts on the
                    // opposite side, here +150 px (153600) in the example above, so the moveStep 0
                    // phase can slide it back to zero.
                    GameController.moveOffset = GameController.getScreenWidth() / 2 + headerWidth / 2 << 10;
                }
            }
            else if (GameController.moveStep == 1)
            {
                // Возврат выбранной панели в строку заголовков
                if ((GameController.moveOffset += scrollStep) >= 0)
                {
                    // Reaching zero ends the slide: both mode and step go to -1, which stops this
                    // whole block on the next call.
                    GameController.moveOffset = 0;
                    GameController.moveMode = -1;
                    GameController.moveStep = -1;
                    GameController.menuScreen.current.resetPos();
                }
            }
            else if (GameController.moveMode == 1)
            {
                // Сдвиг вправо
                if ((GameController.moveOffset += scrollStep) >> 10 >= GameController.getScreenWidth() / 2 + headerWidth / 2)
                {
                    // Переход к списку вкладок
                    int[] command2 = newRecord(6, 0);
                    GameController.current.dispatchCommand(current.getOwner(), command2);
                    GameController.current.processSecondaryEvents(current.getOwner());
                    GameController.moveMode = -1;
                    GameController.moveStep = 1;

                    // Смещение для вкладки
                    if (header.active) headerWidth = current.getOwner().font.getTextWidth(current.getOwner().labels[headerId]);
                    else headerWidth = current.getOwner().font.getCharWidth(headerId);
                    // This mirrors the left case. The offset restarts at minus half a screen plus
                    // half the header, and moveStep 1 counts it back up to zero.
                    GameController.moveOffset = -(GameController.getScreenWidth() / 2 + headerWidth / 2 << 10);
                }
            }
            else if (GameController.moveStep == 0)
            {
                // Возврат панели на место
                if ((GameController.moveOffset -= scrollStep) <= 0)
                {
                    GameController.moveOffset = 0;
                    GameController.moveMode = -1;
                    GameController.moveStep = -1;
                    GameController.menuScreen.current.resetPos();
                }
            }
        }

        // Отметка времени кадра
        if (System.currentTimeMillis() - lastTick >= 100L) lastTick = System.currentTimeMillis();
    }

    // Делегирует рисование активной панели
    public final void paint(Graphics g)
    {
        // Nothing is drawn until a panel has been selected.
        if (current == null) return;
        current.draw(g);
    }

    // Возвращает вкладку по индексу
    public final MenuPanel getTrack(int i)
    {
        // Indices at or above the size give null. A negative index makes Vector.elementAt throw.
        if (i < tracks.size()) return (MenuPanel) tracks.elementAt(i);
        else return null;
    }

    // Возвращает индекс текущей вкладки
    public final int currentIndex()
    {
        if (current != null)
        {
            MenuPanel curMan = current;
            for (int i1 = 0; i1 < tracks.size(); i1++)
            {
                // Panels are matched by identity. -1 means there is no current panel, or it is not
                // in the list.
                if (curMan == (MenuPanel) tracks.elementAt(i1)) return i1;
            }
        }
        return -1;
    }

    // Возвращает текущую панель
    public final MenuPanel getCurrent()
    {
        return current;
    }

    // Делает вкладку активной
    public final void selectTrack(int i)
    {
        // Any index outside the list makes Vector.elementAt throw. The selection is validated
        // against the newly chosen panel.
        current = (MenuPanel) tracks.elementAt(i);
        current.validateSelection();
    }

    // Устанавливает слой шрифтов
    public final void setFont(FontRenderer fm)
    {
        font = fm;
    }

    // Получить коллекцию элементов по заданному типу
    public final Vector getFrames(int Type)
    {
        if (current != null)
        {
            Vector list = current.collectItems(Type);
            return list;
        }
        return null;
    }

    public final Vector getItems(int Type)
    {
        if (current != null)
        {
            Vector list = current.getOwnItems(7);
            return list;
        }
        return null;
    }

    public final Vector getAlternates(int Type)
    {
        if (current != null)
        {
            Vector list = current.getSubItems(7);
            return list;
        }
        return null;
    }

    // Получить количество элементов по типу
    public final int getStat(int Type)
    {
        // A negative type returns 0 without asking the panel.
        if (current != null && Type >= 0) return current.countOf(Type);
        else return 0;
    }

    // Получить общее количество кадров
    public final int getFrameCount()
    {
        if (current != null) return current.countAll(7);
        else return 0;
    }

    // Получить индекс текущего кадра
    public final int getFrameIndex()
    {
        if (current != null) return current.countItems(7);
        else return 0;
    }

    // Возвращает метку по индексу
    public final String getLabel(int selected)
    {
        // Labels stay null until load or allocateLabels has run, and the index must be below the
        // allocated length.
        return labels[selected];
    }

    // Устанавливает метку по индексу
    public final void setLabel(String text, int label)
    {
        labels[label] = text;
    }

    // Читает логическое значение по индексу
    public final boolean isFlag(int index)
    {
        return flags[index];
    }

    // Устанавливает логическое значение по индексу
    public final void setFlag(int index, boolean value)
    {
        flags[index] = value;
    }

    // Считывает ресурс, строит иерархию панелей и элементов
    public final void load(MIDlet midlet, String fileName)
    {
        int maxLabel = 10;
        int maxFlag = 0;
        DataInputStream dis = new DataInputStream(midlet.getClass().getResourceAsStream(fileName));
        try
        {
            labels = null;
            flags = null;

            // Four leading bytes are read and discarded.
            dis.readByte();
            dis.readByte();
            dis.readByte();
            dis.readByte();

            // Число параметров для каждого типа записи
            int typeCount = dis.readUnsignedByte();
            int[] paramCounts = new int[typeCount];
            for (int i = 0; i < typeCount; i++) paramCounts[i] = dis.readUnsignedByte();

            int screenCount = dis.readUnsignedByte();
            for (int i = 0; i < screenCount; i++)
            {
                MenuPanel currentScreen = new MenuPanel(this);
                tracks.addElement(currentScreen);
                currentScreen.setOwner(this);
                // Button values are signed bytes, from -128 to 127.
                currentScreen.setLeftButton(dis.readByte());
                currentScreen.setRightButton(dis.readByte());

                int itemCount = dis.readUnsignedByte();
                for (int j = 0; j < itemCount; j++)
                {
                    TileLayer cloneItem = new TileLayer();

                    int index = dis.readUnsignedByte();
                    cloneItem.setIndex((short) index);

                    // Bit 1 marks the item active, bit 2 checked and bit 4 locked. Other bits are
                    // ignored.
                    byte itemFlags = (byte) dis.readUnsignedByte();
                    if ((itemFlags & 1) != 0) cloneItem.active = true;
                    else cloneItem.active = false;
                    if ((itemFlags & 2) != 0) cloneItem.checked = true;
                    else cloneItem.checked = false;
                    if ((itemFlags & 4) != 0) cloneItem.locked = true;
                    else cloneItem.locked = false;

                    // The label count is sized from the largest index of an active item. It starts
                    // at 10, so at least 12 slots are always allocated.
                    if (cloneItem.active && index > maxLabel) maxLabel = index;
                    if (cloneItem.checked)
                    {
                        // The group byte is present only for checked items.
                        int group = dis.readUnsignedByte();
                        cloneItem.setGroup((short) group);
                        if (group > maxFlag) maxFlag = group;
                    }

                    // Every item has exactly 8 entry lists. Each list is a count followed by that
                    // many entries.
                    for (int k = 0; k < 8; k++)
                    {
                        int size = dis.readUnsignedByte();
                        for (int m = 0; m < size; m++)
                        {
                            int entryType = dis.readUnsignedByte();
                            // entryType must be below typeCount, or the array lookup throws and
                            // loading stops. A record holds the type followed by its parameters.
                            // With 3 parameters the record is {type, p1, p2, p3}.
                            int[] array = new int[paramCounts[entryType] + 1];
                            array[0] = entryType;
                            for (int p = 0; p < paramCounts[entryType]; p++) array[p + 1] = dis.readShort();
                            cloneItem.addEntry(k, array);
                        }
                    }

                    // The first item of a panel becomes its data, and every later item is added as
                    // a list entry.
                    if (j == 0) currentScreen.setData(cloneItem);
                    else currentScreen.addItem(cloneItem);
                }
            }
            // With a largest index of 20, allocateLabels(21) creates 22 slots. Flags get largest
            // group + 2 slots, so a group of 0 still gives 2.
            allocateLabels(maxLabel + 1);
            if (maxFlag + 1 + (1) > 0)
            {
                flags = new boolean[maxFlag + 1 + (1)];
            }
            else flags = null;
        }
        catch (Exception exception)
        {
            // After a read failure, panels already built stay in tracks, and labels and flags are
            // allocated for what was read. The list is never cleared, so a second load appends.
            System.err.println("blad odczytu pliku: " + fileName);
            allocateLabels(maxLabel + 1);
            flags = new boolean[maxFlag + 1 + (1)];
        }
        finally
        {
            try
            {
                dis.close();
            }
            catch (Exception exception1)
            {
            }
        }
    }

    public final void allocateLabels(int count)
    {
        if (count + (1) > 0)
        {
            labels = new String[count + (1)];
        }
        else labels = null;
    }

    public static int[] newRecord(int n, int i)
    {
        // The record has length i + 1, holds the command code at 0 and zeros elsewhere.
        // newRecord(5, 0) gives {5}.
        int[] array = new int[i + 1];
        array[0] = n;
        return array;
    }

    // (Re)создаёт TextView и настраивает его по активной области размещения
    public final void resetView()
    {
        // Each call creates a fresh view, which drops the text and scroll position of the old one.
        view = new TextView();
        view.attach(font);
        if (overlay != null)
        {
            TextView tv = view;
            Placement ts = overlay;
            // The view starts after the left padding. Its usable width is the area width minus
            // the left and right padding, so with 8, 240 and 8 it is 224.
            tv.setLeft(ts.getX() + ts.getPadLeft());
            tv.setWidth(ts.getAreaWidth() - ts.getPadLeft() - ts.getPadRight());
            tv.setTop(ts.getY() + ts.getPadTop());
            // The view height is static, so this changes it for every TextView.
            TextView.setViewHeight(ts.getAreaHeight() - ts.getPadTop() - ts.getPadBottom());
            // The new view is not scrollable yet, so setTop above did not move the scroller.
            tv.setFlags(ts.getStyle());
        }
    }

    // Назначает текст области просмотра (по метке или по тексту шрифта)
    public final void showLabel(int index, boolean fromLabels)
    {
        // resetView must have run first, or view is null.
        if (fromLabels) view.setText(labels[index]);
        else view.setText(font.getText(index));
    }

    // Возвращает активный экземпляр TextView
    public final TextView getView()
    {
        return view;
    }

    // Предзагружает все метки, полученные от FontRenderer
    public final void loadLabels()
    {
        if (font != null)
        {
            // labels must already hold at least font.getCount() slots. Nothing is copied when no
            // font is set.
            for (int i = 0; i < font.getCount(); i++)
            {
                labels[i] = font.getText(i);
            }
        }
    }

    // Регистрирует область размещения
    public final void addOverlay(Placement ts, boolean b1, boolean b2)
    {
        // Registration order gives the index used by selectOverlay.
        overlays.addElement(ts);
    }

    // Возвращает область размещения с индексом 1 (аргумент не используется)
    public final Placement getOverlayAt(int i)
    {
        if (1 < overlays.size()) return (Placement) overlays.elementAt(1);
        else return null;
    }

    // Возвращает активную область размещения
    public final Placement getActiveOverlay()
    {
        return overlay;
    }

    // Делает область размещения текущей
    public final void selectOverlay(int j)
    {
        // An index out of range keeps the current overlay.
        if (j < 0 || j >= overlays.size()) return;
        overlay = (Placement) overlays.elementAt(j);
    }
}
