/*
 * Shows a small AWT dialog with a centred message, sized to fit the text and centred on the
 * screen. The first Message form offers an OK button, or OK and Cancel, and returns the choice
 * through the shared static flag OkCancel. The second form shows a modal dialog with no buttons.
 * Both measure the text, widen the shared box width and hand off to setDialogSize, which sets the
 * bounds and shows the dialog. Because the size and result are static, calls share state and
 * aren't independent.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AWTMessageBox
{
    public final static boolean NON_MODAL=false;
    public final static boolean MODAL=true;
    public final static int MB_OK=0;
    public final static int MB_OKCANCEL=1;
    /**
     * Result of the last dialog: true after OK, false after Cancel, and set by the close handler
     * according to mMode.
     */
    static boolean OkCancel=true;
    private static String TOKEN=";";

    private static final int defx=350;
    private static final int defy=250;
    private static final int defwidth=180;
    private static final int defheight=120;
    private static int padoffset=50;
    private static int mBoxWidth=defwidth;
    private static int mBoxHeight=defheight;
    private static Label msgLabel=new Label();
    private static FontMetrics fm=msgLabel.getFontMetrics(new Font("Dialog",Font.PLAIN,11));

    private static Dialog msg;
    static int mMode=MB_OK;

    /**
     * For a modal dialog, setDialogSize blocks in setVisible until a handler disposes the dialog,
     * so the returned flag holds the user's choice. A non-modal call returns at once with whatever
     * the flag holds at that moment.
     */
    public static boolean Message(Container comp,String msg,String sTitle,int iMode,boolean bMode)
    {
        try
        {
            mBoxWidth=defwidth;
            if(iMode== MB_OKCANCEL)
                OkCancel=false;


            mMode=iMode;
            // Climbs the parent chain to the enclosing Frame that owns the dialog. If there is no
            // Frame, getParent eventually returns null and the exception is caught below.
            while(!(comp instanceof Frame))
            {
                comp=comp.getParent();
            }
            final Dialog  d=new Dialog((Frame)comp,sTitle,bMode);
            d.addWindowListener(new java.awt.event.WindowAdapter()
            {
                public void windowClosing(java.awt.event.WindowEvent evt)
                {

                        if(mMode == MB_OK)
                            OkCancel=true;
                        else
                            OkCancel=false;
                        d.dispose();
                }
            });
            Button bOk= new eButton("OK");
            Button bCancel=new eButton("Cancel");
            Panel pControl=new Panel(new BorderLayout());
            Panel pLabel=new Panel(new FlowLayout(FlowLayout.CENTER));
            eLabel lWarn=new eLabel(msg);
            lWarn.setAlignment(lWarn.CENTER);

            FontMetrics tempfm=lWarn.getFontMetrics(d.getFont());
            // Pixel width of the whole message on one line. Example: text 300 pixels wide raises
            // mBoxWidth from 180 to 300.
            int msgLength=tempfm.charsWidth(msg.toCharArray(),0,msg.length());

            if(msgLength > mBoxWidth)
                mBoxWidth=msgLength;

            lWarn.setBounds(0,0,mBoxWidth+10,tempfm.getHeight()+5);
            Panel pButtons=new Panel();

            bOk.addActionListener(new ActionListener(){
                public void actionPerformed (ActionEvent e)
                {
                    OkCancel=true;
                    d.dispose();
                }
            });
            pButtons.add(bOk);

            // Mode 1 is MB_OKCANCEL, so only that mode gets a Cancel button.
            if(iMode == 1)
            {
                 bCancel.addActionListener(new ActionListener(){
                     public void actionPerformed (ActionEvent e)
                     {
                         OkCancel=false;
                         d.dispose();
                     }
                 });
                pButtons.add(bCancel);
            }
           pLabel.add(lWarn);
           pControl.add(pLabel,BorderLayout.CENTER);
           pControl.add(pButtons,BorderLayout.SOUTH);
           d.add(pControl);

           padoffset=50;
           if(mBoxWidth < defwidth)
               mBoxWidth=defwidth;

           mBoxHeight=defheight;

           // Must come last, because showing a modal dialog blocks this thread until a button or
           // the close box disposes it.
           setDialogSize(d);
        }catch(Exception e){e.printStackTrace();}
       return OkCancel;
    }

    public static void Message(Container comp,String sTitle,String sMsg)
    {

       while(!(comp instanceof Frame))
       {
           comp=comp.getParent();
       }

       msg=new Dialog((Frame)comp,sTitle,true);


       msg.setResizable(false);
       eLabel lWarn=new eLabel(sMsg);
       lWarn.setAlignment(lWarn.CENTER);
       FontMetrics tempfm=lWarn.getFontMetrics(msg.getFont());
       // mBoxWidth isn't reset in this form, so the box only grows from its current value.
       int msgLength=tempfm.charsWidth(sMsg.toCharArray(),0,sMsg.length());

       if(msgLength > mBoxWidth)
                mBoxWidth=msgLength;

       lWarn.setBounds(0,0,mBoxWidth+10,tempfm.getHeight()+5);

       msg.add(lWarn);

       padoffset=50;

       setDialogSize(msg);
    }

    private static void closeMessage()
    {
        msg.setVisible(false);
        msg.dispose();
    }

    private static void setDialogSize(Dialog  d)
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centring uses the unpadded width. Example: on a 1920 pixel wide screen with mBoxWidth
        // 300, x is 810 and the dialog is 350 wide.
        int x= (screenSize.width - mBoxWidth)/2;
        int y=(screenSize.height - mBoxHeight)/2;
        // The width is at least defwidth, plus padoffset.
        if(defwidth > mBoxWidth)
            d.setBounds(x,y,defwidth+padoffset,mBoxHeight);
        else
            d.setBounds(x,y,mBoxWidth+padoffset,mBoxHeight);

        d.setResizable(false);
        d.setVisible(true);
    }

}
