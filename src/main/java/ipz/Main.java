/*
 * Starts the program by creating the main window, setting its title, position and minimum 700 by
 * 400 size, then showing it.
 */
package ipz;

import java.awt.Dimension;

public class Main
{
    public static void main(String[] args)
    {
        glavniObrazacIPZ glavni = new glavniObrazacIPZ();
        glavni.setTitle("Izvijanje pri zatezanju");
        glavni.setBounds(50, 50, 700, 400);  
        glavni.setMinimumSize(new Dimension(700, 400));
        glavni.setVisible(true);
    }
}
