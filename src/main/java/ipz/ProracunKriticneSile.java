/*
 * Searches on its own thread for the first pair of sampled forces, one step apart from one step up
 * to an upper bound, between which the stability function tanh(kL) - kL/(1 + L/a), with k =
 * sqrt(P/EI), changes sign. The form loads EI, L, a, the bound and the step through the setters,
 * clears the stop flag and then calls StartProracuna. While searching, run sends each tested force
 * to the form as progress and, on a sign change, sends a text report with the critical force. The
 * volatile stop flag is written by the form and read once per step, and it ends a search early.
 */
package ipz;

public class ProracunKriticneSile implements Runnable
{
    private double EI;
    private double L;
    private double a;
    private double krajnjaVrednostSile;
    private double korakProracuna;
    private double rezultat;
    private Thread nit;
    private glavniObrazacIPZ pozivar;
    private volatile boolean zaustaviProracun;
    
    public ProracunKriticneSile(glavniObrazacIPZ glavni)
    {
        this.pozivar = glavni;
        this.zaustaviProracun = false;
    }
    
    /**
     * Each call starts a new thread over this same object, so every run shares its inputs, result
     * and stop flag.
     */
    public void StartProracuna()
    {
        this.nit = new Thread(this, "Nit za trazenje kriticne sile");
        this.nit.start();
    }
    
    @Override
    public void run()
    {
        // The first pair tested is (step, 2*step), so zero force is not sampled.
        double trenutnaVrednostSile = this.korakProracuna;
        double korakPre = 0;
        double korakPosle = 0;
        double trenutnaVrednostJednacine = 0;
        double trenutnaVrednostK = 0;
        double trenutnaVrednostKPre = 0;
        double trenutnaVrednostKPosle = 0;
        this.rezultat = 0;
        
        int brojac = 0;
        int progres = 0;
        
        // Both ends of a pair are evaluated on every pass, so each interior force is computed
        // twice. If no sign change appears before the force passes the bound, the loop ends
        // without a report, rezultat stays 0 and the status field keeps the last force.
        while(trenutnaVrednostSile <= this.krajnjaVrednostSile)
        {
            //Racunanje trenutne vrednosti K
            trenutnaVrednostK = Math.sqrt(trenutnaVrednostSile/this.EI);             
            trenutnaVrednostKPre = trenutnaVrednostK;
            //Vrednost jednacine stabilnosti th(kL) - kL / (1 + L/a)
            trenutnaVrednostJednacine = Math.tanh(trenutnaVrednostK * this.L) - (trenutnaVrednostK * this.L) / (1 + this.L/this.a);
            //Cuvanje trenutne vrednosti
            korakPre = trenutnaVrednostJednacine;  
            
            //Trenutna sila se povecava za trenutni korak
            trenutnaVrednostSile += korakProracuna; 
            //Racunanje trenutne vrednosti K
            trenutnaVrednostK = Math.sqrt(trenutnaVrednostSile/this.EI);             
            trenutnaVrednostKPosle = trenutnaVrednostK;
            //Vrednost jednacine stabilnosti th(kL) - kL / (1 + L/a)
            trenutnaVrednostJednacine = Math.tanh(trenutnaVrednostK * this.L) - (trenutnaVrednostK * this.L) / (1 + this.L/this.a);
            //Cuvanje trenutne vrednosti
            korakPosle = trenutnaVrednostJednacine;
            
            //Promena znaka
            if(korakPre * korakPosle < 0)
            {
                //Kriticna sila
                rezultat = Math.pow(trenutnaVrednostKPre, 2) * this.EI;
                
                // The result is the lower force of the bracketing pair, so it lies within one step
                // below the crossing. With the default inputs (EI 500, L 5, a 0.5, step 1) the
                // divisor is 11 and the function is positive for small k. It turns negative
                // between 2419 and 2420 kN, where kL reaches 11, so Pkr is reported as about 2419.
                String rez = "REZULTAT PRORACUNA\r\n\r\n";
                rez += "Pkr = " + String.valueOf(rezultat) + " [kN]\r\n\r\n";
                rez += "Jednacina stabilnosti: th(kL) = kL / (1 + L/a)\r\n";
                rez += "Kriticna sila: Pkr = k^2EI\r\n\r\n";
                rez += "Vrednost pre promene znaka kmin = " + String.valueOf(trenutnaVrednostKPre) + "\r\n";
                rez += "Vrednost posle promene znaka kmin = " + String.valueOf(trenutnaVrednostKPosle) + "\r\n\r\n";
                rez += "Vrednost jednacine stabilnost pre promene znaka: " + String.valueOf(korakPre) + "\r\n";
                rez += "Vrednost jednacine stabilnost posle promene znaka: " + String.valueOf(korakPosle) + "\r\n\r\n";
                rez += "Vrednost Pkr pre promene znaka: " + String.valueOf(Math.pow(trenutnaVrednostKPre, 2) * this.EI) + "\r\n";
                rez += "Vrednost Pkr posle promene znaka: " + String.valueOf(Math.pow(trenutnaVrednostKPosle, 2) * this.EI);  
                pozivar.PodesiRezultat(rez);
                break;
            }
            
            pozivar.PodesiProgres(String.valueOf(trenutnaVrednostSile));
            
            // A stop may clear the field before this step's report lands, so the run clears it too.
            if(zaustaviProracun)
            {
                pozivar.PodesiProgres("");
                break;
            }
        }
    }
    
    public void ZaustaviProracun()
    {
        this.zaustaviProracun = true;
    }
    
    /**
     * Must be called before StartProracuna. run never clears the flag itself, so after a stop a
     * later run would end at its first flag check.
     */
    public void DozvoliProracun()
    {
        this.zaustaviProracun = false;
    }    
    
    public void postaviEI(double vrednost)
    {
        this.EI = vrednost;
    }
    
    public void postaviL(double vrednost)
    {
        this.L = vrednost;
    }
    
    public void postaviA(double vrednost)
    {
        this.a = vrednost;
    }
    
    public void postaviFmax(double vrednost)
    {
        this.krajnjaVrednostSile = vrednost;
    }
    
    public void postaviKorak(double vrednost)
    {
        this.korakProracuna = vrednost;
    }
    
    /**
     * Holds 0 from the start of a run until a sign change is found, and stays 0 if none is found.
     */
    public double vratiRezultat()
    {
        return rezultat;
    }
}
