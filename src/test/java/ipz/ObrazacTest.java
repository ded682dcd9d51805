/*
 * Tests the form window end to end by pressing its buttons and reading its fields, and checks the
 * critical force it computes. Each test opens a window through otvori, which finds the new frame
 * and records it in otvoreni so that zatvori can stop its scan, wait for the scan threads to end
 * and dispose it. Fields and buttons are reached by reflection on their declared names. Writes and
 * clicks run on the event thread through invokeAndWait, and reads take the document's read lock.
 * Every wait polls through cekaj for up to 20 seconds, and a running scan is detected by the name
 * of its thread.
 */
package ipz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the window as ipz.Main (or glavniObrazacIPZ.main) opens it: buttons pressed with doClick,
 * fields typed and read through their declared names.
 */
public class ObrazacTest
{
    /**
     * Thread name that niti matches to find running scans; it is shared by the threads of every
     * window.
     */
    static final String NIT = "Nit za trazenje kriticne sile";
    /**
     * POLJA and PODRAZUMEVANO are parallel: the field at index i must show the default text at
     * index i, so both arrays must keep the same order and length.
     */
    static final String[] POLJA = {"jTextFieldEI", "jTextFieldL", "jTextFieldDuzinaKrutogDela",
        "jTextFieldGornjaGranicaProracuna", "jTextFieldKorakProracuna"};
    static final String[] PODRAZUMEVANO = {"500.0", "5.0", "0.5", "5000.0", "1.0"};

    /**
     * Windows opened by the current test, which zatvori stops and disposes after each test.
     */
    private final List<glavniObrazacIPZ> otvoreni = new ArrayList<>();

    /**
     * For each window it presses stop, waits until no thread named NIT is alive from any window,
     * and only then disposes it, so the next test does not see a leftover scan thread.
     */
    @After
    public void zatvori() throws Exception
    {
        for (glavniObrazacIPZ obrazac : otvoreni)
        {
            klik(obrazac, "jButtonZaustavi");
            cekaj(() -> niti().isEmpty());
            SwingUtilities.invokeAndWait(obrazac::dispose);
        }
    }

    /**
     * Frames that exist before start runs are recorded, so the poll accepts only a showing
     * glavniObrazacIPZ that is new. If two appear, the last one in getFrames order is kept. If
     * none appears, cekaj fails after 20 s.
     */
    private glavniObrazacIPZ otvori(Runnable start)
    {
        List<Frame> pre = Arrays.asList(Frame.getFrames());
        start.run();
        // A one-element array lets the lambda hand back its result, because a captured local must
        // be effectively final.
        glavniObrazacIPZ[] nov = new glavniObrazacIPZ[1];
        cekaj(() ->
        {
            for (Frame f : Frame.getFrames())
                if (f instanceof glavniObrazacIPZ && f.isShowing() && !pre.contains(f))
                    nov[0] = (glavniObrazacIPZ) f;
            return nov[0] != null;
        });
        otvoreni.add(nov[0]);
        return nov[0];
    }

    private glavniObrazacIPZ otvoriMain()
    {
        return otvori(() -> Main.main(new String[0]));
    }

    /**
     * getDeclaredField searches only the object's own runtime class, not its superclasses.
     * Reflection failures become an AssertionError, so callers need no checked exceptions. A wrong
     * T surfaces at the caller as a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    static <T> T clan(Object objekat, String ime)
    {
        try
        {
            Field polje = objekat.getClass().getDeclaredField(ime);
            polje.setAccessible(true);
            return (T) polje.get(objekat);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    static String tekst(glavniObrazacIPZ obrazac, String ime)
    {
        // The scan thread writes the field while it is read, so it is read under the read lock.
        Document dokument = ObrazacTest.<JTextComponent>clan(obrazac, ime).getDocument();
        // render runs the lambda under the document's read lock, and the text is carried out of it
        // through this array.
        String[] tekst = new String[1];
        dokument.render(() ->
        {
            try
            {
                tekst[0] = dokument.getText(0, dokument.getLength());
            }
            catch (BadLocationException e)
            {
                throw new AssertionError(e);
            }
        });
        return tekst[0];
    }

    static void upisi(glavniObrazacIPZ obrazac, String ime, String tekst) throws Exception
    {
        // invokeAndWait returns only after setText has run, so any read that follows sees the new
        // text.
        SwingUtilities.invokeAndWait(() -> ObrazacTest.<JTextComponent>clan(obrazac, ime).setText(tekst));
    }

    static void klik(glavniObrazacIPZ obrazac, String ime) throws Exception
    {
        // doClick runs the action listeners on the event thread before invokeAndWait returns. Only
        // the work those listeners do in place is finished when klik returns.
        SwingUtilities.invokeAndWait(() -> ObrazacTest.<JButton>clan(obrazac, ime).doClick());
    }

    static void cekaj(BooleanSupplier uslov)
    {
        // The condition is checked on the test thread every 5 ms, and the test fails once 20000 ms
        // have passed.
        long kraj = System.currentTimeMillis() + 20000;
        while (!uslov.getAsBoolean())
        {
            if (System.currentTimeMillis() > kraj)
                fail("timed out");
            try
            {
                Thread.sleep(5);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    static List<Thread> niti()
    {
        List<Thread> niti = new ArrayList<>();
        // Collects every live thread with the scan name, whichever window started it.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (NIT.equals(t.getName()) && t.isAlive())
                niti.add(t);
        return niti;
    }

    static double pkr(String rezultat)
    {
        // Takes the first token after "Pkr = " that is followed by " [kN]", so "Pkr = 2419.0 [kN]"
        // gives 2419.0. If there is no match, the test fails with the whole result as its message.
        Matcher m = Pattern.compile("Pkr = (\\S+) \\[kN\\]").matcher(rezultat);
        assertTrue(rezultat, m.find());
        return Double.parseDouble(m.group(1));
    }

    private void pokreniDugProracun(glavniObrazacIPZ obrazac) throws Exception
    {
        // a = 0.0001 puts the sign change near 5e10 kN, far past this limit's reach in a test.
        upisi(obrazac, "jTextFieldDuzinaKrutogDela", "0.0001");
        upisi(obrazac, "jTextFieldGornjaGranicaProracuna", "1e12");
        klik(obrazac, "jButtonProracun");
        // Returns once a scan thread is alive and the progress field shows at least one value.
        cekaj(() -> !niti().isEmpty() && !tekst(obrazac, "jTextFieldStanjeProracuna").isEmpty());
    }

    private void proracunBezPromeneZnaka(glavniObrazacIPZ obrazac) throws Exception
    {
        // The other fields keep their defaults: EI 500, L 5, a 0.5 and a step of 1.
        upisi(obrazac, "jTextFieldGornjaGranicaProracuna", "1000");
        klik(obrazac, "jButtonProracun");
        // The last pair tried is 1000 and 1001 kN, well below Pkr = 2419 kN.
        cekaj(() -> niti().isEmpty() && "1001.0".equals(tekst(obrazac, "jTextFieldStanjeProracuna")));
    }

    private void assertPodrazumevano(glavniObrazacIPZ obrazac)
    {
        // Each field name is passed as the assertion message, so a failure names the field that
        // differs.
        for (int i = 0; i < POLJA.length; i++)
            assertEquals(POLJA[i], PODRAZUMEVANO[i], tekst(obrazac, POLJA[i]));
    }

    @Test
    public void mainOtvaraProzorSaPodrazumevanimVrednostima()
    {
        glavniObrazacIPZ obrazac = otvoriMain();
        assertEquals("Izvijanje pri zatezanju", obrazac.getTitle());
        // The window manager frames the window after it is shown, so its bounds settle a little later.
        cekaj(() -> new Rectangle(50, 50, 700, 400).equals(obrazac.getBounds()));
        // The assertion requires that a request for 300 by 200 leaves the window at 700 by 400.
        obrazac.setSize(300, 200);
        assertEquals(new Dimension(700, 400), obrazac.getSize());
        assertPodrazumevano(obrazac);
    }

    /**
     * glavniObrazacIPZ.main opens the window with an empty title, no minimum size, and bounds at
     * the origin of the preferred size.
     */
    @Test
    public void drugiStartBezNaslovaIGranica()
    {
        glavniObrazacIPZ obrazac = otvori(() -> glavniObrazacIPZ.main(new String[0]));
        assertEquals("", obrazac.getTitle());
        assertFalse(obrazac.isMinimumSizeSet());
        cekaj(() -> new Rectangle(new Point(0, 0), obrazac.getPreferredSize()).equals(obrazac.getBounds()));
        assertPodrazumevano(obrazac);
    }

    @Test
    public void proracunNalaziKriticnuSilu() throws Exception
    {
        glavniObrazacIPZ obrazac = otvoriMain();
        // The progress field's text color is checked before any run.
        assertEquals(Color.red, ObrazacTest.<JTextComponent>clan(obrazac, "jTextFieldStanjeProracuna").getForeground());
        klik(obrazac, "jButtonProracun");
        // Waits for the scan thread to end and for the result text to appear.
        cekaj(() -> niti().isEmpty() && !tekst(obrazac, "jTextAreaRezultatiProracuna").isEmpty());
        String rezultat = tekst(obrazac, "jTextAreaRezultatiProracuna");
        // th(5k) = 5k/11 holds near 5k = 11 (th(11) is 1 to 9 places), so Pkr = 2.2^2 * 500 = 2420;
        // the scan reports the last force before the sign change, one step of 1 kN lower.
        double pkr = pkr(rezultat);
        assertTrue(rezultat, pkr > 2418 && pkr < 2420);
        assertTrue(rezultat, rezultat.startsWith("REZULTAT PRORACUNA"));
        assertTrue(rezultat, rezultat.contains("Vrednost Pkr pre promene znaka: "));
        assertTrue(rezultat, rezultat.contains("Vrednost Pkr posle promene znaka: "));
        // The progress field is empty again once a result has been written.
        assertEquals("", tekst(obrazac, "jTextFieldStanjeProracuna"));

        // With L = a the equation is th(kL) = kL/2, whose root kL = 1.9150 (th(1.915) = 0.9575)
        // gives Pkr = 1.915^2 * 100 / 1^2 = 366.7 kN; the scan reports up to one step below.
        upisi(obrazac, "jTextFieldEI", "100");
        upisi(obrazac, "jTextFieldL", "1");
        upisi(obrazac, "jTextFieldDuzinaKrutogDela", "1");
        klik(obrazac, "jButtonProracun");
        cekaj(() -> !tekst(obrazac, "jTextAreaRezultatiProracuna").isEmpty());
        pkr = pkr(tekst(obrazac, "jTextAreaRezultatiProracuna"));
        assertTrue(String.valueOf(pkr), pkr > 365.7 && pkr < 366.73);
    }

    /**
     * A long scan is started first, so bad input can be entered while it runs.
     */
    @Test
    public void losUnosPrikazujeGreskuINeDiraProracun() throws Exception
    {
        glavniObrazacIPZ obrazac = otvoriMain();
        pokreniDugProracun(obrazac);
        Thread nit = niti().get(0);

        // "abc" in EI makes parsing fail. The error text can be read right after klik because it
        // is written while the listener runs.
        upisi(obrazac, "jTextFieldEI", "abc");
        klik(obrazac, "jButtonProracun");
        String rezultat = tekst(obrazac, "jTextAreaRezultatiProracuna");
        assertTrue(rezultat, rezultat.startsWith("REZULTAT PRORACUNA\r\n\r\nGRESKA\r\n\r\n"));
        assertTrue(rezultat, rezultat.contains("NumberFormatException"));

        upisi(obrazac, "jTextFieldEI", "500.0");
        // A step of 0 parses as a number but is rejected with the form's own exception message.
        upisi(obrazac, "jTextFieldKorakProracuna", "0");
        klik(obrazac, "jButtonProracun");
        rezultat = tekst(obrazac, "jTextAreaRezultatiProracuna");
        assertTrue(rezultat, rezultat.contains("GRESKA\r\n\r\njava.lang.Exception: Greska u unetim podacima za proracun!!!"));

        // The progress value must keep changing after the errors, and the same single thread must
        // still be the only scan. This shows that bad input neither stopped the running scan nor
        // started a second one.
        String progres = tekst(obrazac, "jTextFieldStanjeProracuna");
        cekaj(() -> !progres.equals(tekst(obrazac, "jTextFieldStanjeProracuna")));
        assertEquals(Arrays.asList(nit), niti());
    }

    @Test
    public void bezPromeneZnakaOstajePoslednjaSila() throws Exception
    {
        glavniObrazacIPZ obrazac = otvoriMain();
        proracunBezPromeneZnaka(obrazac);
        // With no sign change found, no result is written.
        assertEquals("", tekst(obrazac, "jTextAreaRezultatiProracuna"));
    }

    @Test
    public void zaustaviPrekidaProracun() throws Exception
    {
        glavniObrazacIPZ obrazac = otvoriMain();
        pokreniDugProracun(obrazac);
        Thread nit = niti().get(0);
        klik(obrazac, "jButtonZaustavi");
        // Waits up to 20 s for the thread to end after stop, and then requires that it has ended
        // and both output fields are empty.
        nit.join(20000);
        assertFalse(nit.isAlive());
        assertEquals("", tekst(obrazac, "jTextFieldStanjeProracuna"));
        assertEquals("", tekst(obrazac, "jTextAreaRezultatiProracuna"));
    }

    @Test
    public void resetVracaPodrazumevaneVrednosti() throws Exception
    {
        glavniObrazacIPZ obrazac = otvoriMain();
        proracunBezPromeneZnaka(obrazac);
        for (String polje : POLJA)
            upisi(obrazac, polje, "x");
        // After a finished scan, every field holds "x", so this click must write an error into the
        // result area.
        klik(obrazac, "jButtonProracun");
        assertNotEquals("", tekst(obrazac, "jTextAreaRezultatiProracuna"));

        // Reset must restore every default and clear both output fields, even after an error.
        klik(obrazac, "jButtonReset");
        assertPodrazumevano(obrazac);
        assertEquals("", tekst(obrazac, "jTextFieldStanjeProracuna"));
        assertEquals("", tekst(obrazac, "jTextAreaRezultatiProracuna"));
    }

    @Test
    public void zatvoriPitaINeZatvaraNaNe() throws Exception
    {
        glavniObrazacIPZ obrazac = otvoriMain();
        assertEquals(JFrame.EXIT_ON_CLOSE, obrazac.getDefaultCloseOperation());
        // invokeLater is used because the modal confirmation dialog blocks the click that opened
        // it. With invokeAndWait the test thread would wait until the dialog closed and could
        // never answer it.
        SwingUtilities.invokeLater(() -> ObrazacTest.<JButton>clan(obrazac, "jButtonZatvori").doClick());
        JDialog[] pitanje = new JDialog[1];
        cekaj(() ->
        {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    pitanje[0] = (JDialog) w;
            return pitanje[0] != null;
        });
        // The option pane is taken as the first component of the dialog's content pane.
        JOptionPane okno = (JOptionPane) pitanje[0].getContentPane().getComponent(0);
        assertEquals("Da li zelite da zatvorite prozor?", okno.getMessage());
        // The No button is found by the look and feel's text for the pane's locale, so the lookup
        // does not depend on the language.
        String ne = UIManager.getString("OptionPane.noButtonText", okno.getLocale());
        AbstractButton dugme = null;
        for (Component c : komponente(okno))
            if (c instanceof AbstractButton && ne.equals(((AbstractButton) c).getText()))
                dugme = (AbstractButton) c;
        // After No is clicked, the dialog must hide and the form must still be showing.
        SwingUtilities.invokeAndWait(dugme::doClick);
        cekaj(() -> !pitanje[0].isShowing());
        assertTrue(obrazac.isShowing());
    }

    /**
     * Lists every descendant depth first, each parent before its children.
     */
    private static List<Component> komponente(Container roditelj)
    {
        List<Component> sve = new ArrayList<>();
        for (Component c : roditelj.getComponents())
        {
            sve.add(c);
            if (c instanceof Container)
                sve.addAll(komponente((Container) c));
        }
        return sve;
    }
}
