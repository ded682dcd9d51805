/*
 * Main window of the critical force calculation. Five text fields take EI, L, a, the upper force
 * bound and the step, a read-only area shows the report, and a red read-only field shows the force
 * being tried. The Proracun button parses and checks the inputs, stops any running search, loads
 * the values into one shared ProracunKriticneSile and starts it. That worker then calls
 * PodesiProgres on each step and PodesiRezultat on success. Zaustavi raises the worker's stop
 * flag, Reset restores the default inputs and clears both outputs, and Zatvori exits after a
 * confirmation.
 */
package ipz;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

public class glavniObrazacIPZ extends JFrame 
{
    /**
     * One worker serves the form's whole lifetime, and every calculation reuses it and its fields
     * rather than creating a new one.
     */
    private ProracunKriticneSile proracun;
    
    /**
     * Widgets are built first so that they exist before the worker, which holds this form, can
     * report into them.
     */
    public glavniObrazacIPZ()
    {
        initComponents();
        this.proracun = new ProracunKriticneSile(this);
    }
    
    /**
     * Shows the final report and empties the status field, since the search has ended and no force
     * is in progress.
     */
    public void PodesiRezultat(String tekst)
    {
        this.jTextAreaRezultatiProracuna.setText(tekst);
        this.jTextFieldStanjeProracuna.setText("");
    }
    
    /**
     * Called by the worker once per step with the current force, and with an empty string when it
     * stops on request.
     */
    public void PodesiProgres(String tekst)
    {
        this.jTextFieldStanjeProracuna.setText(tekst);
    }    

    /**
     * Creates every widget, fills the input fields with default values, wires the four buttons to
     * their handlers and lays everything out. It must run before any handler or callback touches a
     * widget, because all widget fields start as null.
     */
    @SuppressWarnings("unchecked")                           
    private void initComponents() 
    {
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jTextFieldEI = new JTextField();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jTextFieldL = new JTextField();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jTextFieldDuzinaKrutogDela = new JTextField();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();
        jTextFieldGornjaGranicaProracuna = new JTextField();
        jLabel9 = new JLabel();
        jLabel10 = new JLabel();
        jTextFieldKorakProracuna = new JTextField();
        jLabel11 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTextAreaRezultatiProracuna = new JTextArea();
        jLabel12 = new JLabel();
        jTextFieldStanjeProracuna = new JTextField();
        jButtonZatvori = new JButton();
        jButtonProracun = new JButton();
        jButtonReset = new JButton();
        jButtonZaustavi = new JButton();
        // Closing the window with its frame button ends the whole process and skips the
        // confirmation that the Zatvori button asks for.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jLabel1.setText("IZVIJANJE PRI ZATEZANJU");
        jLabel2.setText("EI = ");
        // These starting values must stay equal to the ones in jButtonResetActionPerformed, or
        // Reset would not return the form to its opening state.
        jTextFieldEI.setText("500.0");
        jLabel3.setText("[kNm2]");
        jLabel4.setText("L = ");
        jTextFieldL.setText("5.0");
        jLabel5.setText("[m]");
        jLabel6.setText("a = ");
        jTextFieldDuzinaKrutogDela.setText("0.5");
        jLabel7.setText("[m]");
        jLabel8.setText("Gornja granica proracuna");
        jTextFieldGornjaGranicaProracuna.setText("5000.0");
        jLabel9.setText("[kN]");
        jLabel10.setText("Korak proracuna");
        jTextFieldKorakProracuna.setText("1.0");
        jLabel11.setText("[kN]");
        jTextAreaRezultatiProracuna.setColumns(20);
        // The result area and the status field are output only: the code writes them and the user
        // cannot edit them.
        jTextAreaRezultatiProracuna.setEditable(false);
        jTextAreaRezultatiProracuna.setRows(5);
        jScrollPane1.setViewportView(jTextAreaRezultatiProracuna);
        jLabel12.setText("Stanje proracuna");
        jTextFieldStanjeProracuna.setEditable(false);
        jTextFieldStanjeProracuna.setForeground(Color.red);
        jButtonZatvori.setText("Zatvori obrazac");
        // Each anonymous listener just forwards to a private handler below, and the handlers run
        // on the Swing event thread.
        jButtonZatvori.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonZatvoriActionPerformed(evt);
            }
        });
        
        jButtonProracun.setText("Proracun");
        jButtonProracun.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonProracunActionPerformed(evt);
            }
        });
        
        jButtonReset.setText("Reset");
        jButtonReset.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonResetActionPerformed(evt);
            }
        });
        
        jButtonZaustavi.setText("Zaustavi proracun");
        jButtonZaustavi.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonZaustaviActionPerformed(evt);
            }
        });
        
        // GroupLayout needs every component placed in both a horizontal and a vertical group, and
        // a component missing from either axis makes layout fail with an IllegalStateException.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the title, input fields, status field and stop button share one left
        // column, and most of these stretch to a shared width. The unit labels sit in a column to
        // their right, the scroll pane takes the remaining width from a preferred 477, and the
        // three main buttons are right-aligned beneath.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jLabel12)
                                .addGroup(layout.createSequentialGroup()
                                    .addGroup(layout.createParallelGroup(Alignment.TRAILING, false)
                                        .addComponent(jButtonZaustavi, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jTextFieldStanjeProracuna, Alignment.LEADING)
                                        .addComponent(jTextFieldKorakProracuna, Alignment.LEADING)
                                        .addComponent(jLabel10, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jTextFieldGornjaGranicaProracuna, Alignment.LEADING)
                                        .addComponent(jLabel8, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jLabel1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(jLabel2)
                                                .addComponent(jLabel4))
                                            .addPreferredGap(ComponentPlacement.RELATED)
                                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(jTextFieldL, GroupLayout.DEFAULT_SIZE, 102, Short.MAX_VALUE)
                                                .addComponent(jTextFieldEI)
                                                .addComponent(jTextFieldDuzinaKrutogDela, GroupLayout.DEFAULT_SIZE, 102, Short.MAX_VALUE)))
                                        .addComponent(jLabel6, Alignment.LEADING))
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(jLabel3)
                                        .addComponent(jLabel5)
                                        .addComponent(jLabel7)
                                        .addComponent(jLabel9)
                                        .addComponent(jLabel11))))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 477, Short.MAX_VALUE))
                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                            .addComponent(jButtonReset)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jButtonProracun)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jButtonZatvori)))
                    .addContainerGap())
        );
        // Vertically, the left column stacks the title, the three labeled inputs on shared
        // baselines, the bound, the step, the status label, the status field and the stop button.
        // The scroll pane spans the same height from a preferred 310, and the button row sits
        // below both.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jLabel1)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabel2)
                                .addComponent(jTextFieldEI, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel3))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabel4)
                                .addComponent(jTextFieldL, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel5))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabel6)
                                .addComponent(jTextFieldDuzinaKrutogDela, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel7))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jLabel8)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jTextFieldGornjaGranicaProracuna, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel9))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jLabel10)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jTextFieldKorakProracuna, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel11))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jLabel12)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jTextFieldStanjeProracuna, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jButtonZaustavi))
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 310, Short.MAX_VALUE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jButtonZatvori)
                        .addComponent(jButtonProracun)
                        .addComponent(jButtonReset))
                    .addContainerGap())
        );
        // Sizes the frame to the layout's preferred size. Main later replaces this with its own
        // bounds, while the main method below keeps it.
        pack();
    }

    /**
     * Only raises the flag; the worker finishes its current step before it sees the flag and
     * leaves the loop.
     */
    private void jButtonZaustaviActionPerformed(ActionEvent evt) 
    {
        this.proracun.ZaustaviProracun();
        this.jTextFieldStanjeProracuna.setText("");
    }                                               

    /**
     * Restores the same defaults that initComponents sets and clears both outputs. A running
     * search is left going and keeps writing its force into the status field.
     */
    private void jButtonResetActionPerformed(ActionEvent evt) 
    {
        this.jTextFieldEI.setText("500.0");
        this.jTextFieldL.setText("5.0");
        this.jTextFieldDuzinaKrutogDela.setText("0.5");
        this.jTextFieldGornjaGranicaProracuna.setText("5000.0");
        this.jTextFieldKorakProracuna.setText("1.0");
        this.jTextFieldStanjeProracuna.setText("");
        this.jTextAreaRezultatiProracuna.setText("");
    }                                         

    /**
     * Turns any exception from Proracun, whether a number format error or the failed positive
     * check, into an error report in the result area instead of letting it reach the event thread.
     */
    private void jButtonProracunActionPerformed(ActionEvent evt) 
    {
        try
        {
            Proracun();
        }
        catch(Exception greska)
        {
            // The message starts with the same heading as a successful report, followed by GRESKA
            // and the exception's class name and text.
            String poruka = "REZULTAT PRORACUNA\r\n\r\n";
            poruka += "GRESKA\r\n\r\n";
            poruka += greska.toString();
            this.jTextAreaRezultatiProracuna.setText(poruka);
        }
    }                                                

    /**
     * Validates all inputs before touching the worker, so a bad value leaves a running search
     * untouched. It then stops any run in progress, clears the flag, loads the new inputs and
     * starts a fresh thread, in that order.
     */
    private void Proracun() throws Exception
    {
        // Double.valueOf throws NumberFormatException for text that is not a number, and
        // jButtonProracunActionPerformed reports it.
        double EI = Double.valueOf(this.jTextFieldEI.getText());
        double L = Double.valueOf(this.jTextFieldL.getText());
        double a = Double.valueOf(this.jTextFieldDuzinaKrutogDela.getText());
        double krajnjaVrednostSile = Double.valueOf(this.jTextFieldGornjaGranicaProracuna.getText());
        double korakProracuna = Double.valueOf(this.jTextFieldKorakProracuna.getText());
        
        // Every input must be positive. A zero step would never advance the force, a zero EI
        // divides by zero in k, and a zero a divides by zero in L/a.
        if(EI <= 0 || L <= 0 || a <= 0 || krajnjaVrednostSile <= 0 || korakProracuna <= 0)
        {
            throw new Exception("Greska u unetim podacima za proracun!!!");
        }
        
        // Asks any search that is still running to end before the shared inputs are replaced.
        this.proracun.ZaustaviProracun();
        
        try 
        {
            // Gives that thread time to reach its flag check and exit before DozvoliProracun
            // clears the flag again. An interruption only cuts the pause short.
            Thread.currentThread().sleep(10);
        } 
        catch (InterruptedException ex) 
        {
        }
        
        // Clears any status text that a stopping run may have just written.
        this.jTextFieldStanjeProracuna.setText("");
        
        // The flag must be cleared before StartProracuna, or the new run would end at its first
        // flag check.
        this.proracun.DozvoliProracun();
        this.proracun.postaviEI(EI);
        this.proracun.postaviL(L);
        this.proracun.postaviA(a);
        this.proracun.postaviFmax(krajnjaVrednostSile);
        this.proracun.postaviKorak(korakProracuna);
        // The old report is cleared, so an empty area means the new search is still running or
        // found no crossing up to the bound.
        this.jTextAreaRezultatiProracuna.setText("");
        this.proracun.StartProracuna();        
    }
    
    /**
     * Passing null as the parent places the confirmation dialog independently of this window.
     */
    private void jButtonZatvoriActionPerformed(ActionEvent evt) 
    {
        // Choosing No or Cancel, or closing the dialog, keeps the program running.
        int odgovor = JOptionPane.showConfirmDialog(null, "Da li zelite da zatvorite prozor?");
        if(odgovor == JOptionPane.YES_OPTION)
            System.exit(0);
    }     
    
    /**
     * Second entry point, which builds the form on the Swing event thread and shows it at the size
     * pack chose, without the title and bounds that Main sets.
     */
    public static void main(String args[]) 
    {
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new glavniObrazacIPZ().setVisible(true);
            }
        });
    }
    
    /**
     * All widget fields are assigned in initComponents. jTextFieldEI, jTextFieldL,
     * jTextFieldDuzinaKrutogDela, jTextFieldGornjaGranicaProracuna and jTextFieldKorakProracuna
     * supply EI, L, a, the force bound and the step in Proracun.
     */
    private JButton jButtonProracun;
    private JButton jButtonReset;
    private JButton jButtonZatvori;
    private JButton jButtonZaustavi;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JScrollPane jScrollPane1;
    /**
     * Holds the worker's final report or an input error, and each write replaces its whole text.
     */
    private JTextArea jTextAreaRezultatiProracuna;
    private JTextField jTextFieldDuzinaKrutogDela;
    private JTextField jTextFieldEI;
    private JTextField jTextFieldGornjaGranicaProracuna;
    private JTextField jTextFieldKorakProracuna;
    private JTextField jTextFieldL;
    /**
     * Shows the force being tried. PodesiProgres writes it from the worker, and it is cleared by
     * stop, reset, a new run and PodesiRezultat.
     */
    private JTextField jTextFieldStanjeProracuna;                 
}
