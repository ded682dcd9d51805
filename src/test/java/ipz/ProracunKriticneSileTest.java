/*
 * Drives ProracunKriticneSile directly with a form that is never shown: it sets the inputs,
 * enables and starts the scan, waits for the result area to fill, then compares vratiRezultat with
 * the expected critical force.
 */
package ipz;

import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ProracunKriticneSileTest
{
    @Test
    public void vratiRezultatDajeNadjenuKriticnuSilu() throws Exception
    {
        glavniObrazacIPZ obrazac = new glavniObrazacIPZ();
        ProracunKriticneSile proracun = new ProracunKriticneSile(obrazac);
        proracun.postaviEI(500.0);
        proracun.postaviL(5.0);
        proracun.postaviA(0.5);
        proracun.postaviFmax(5000.0);
        proracun.postaviKorak(1.0);
        proracun.DozvoliProracun();
        proracun.StartProracuna();
        // The form's result area is filled only after a sign change is found, and cekaj fails
        // after 20 s.
        ObrazacTest.cekaj(() -> !ObrazacTest.tekst(obrazac, "jTextAreaRezultatiProracuna").isEmpty());
        // th(5k) = 5k/11 changes sign just below 5k = 11, so Pkr = 2.2^2 * 500 = 2420 less one step.
        double pkr = proracun.vratiRezultat();
        assertTrue(String.valueOf(pkr), pkr > 2418 && pkr < 2420);
        SwingUtilities.invokeAndWait(obrazac::dispose);
    }
}
