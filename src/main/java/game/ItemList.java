/*
 * A menu node that owns child nodes, one selected child, a disabled flag and a scrolling window
 * over the children. setItems builds the children from name ids, plus a Bar sized to their count.
 * selNext and selPrev then move the selection, slide the window start indexShow so the selection
 * stays away from the window edges, and step the bar. getSelNextLoop and getSelPrevLoop run the
 * same steps from a given index to predict a target.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class ItemList
{
    private ItemList parent;
    private ItemList[] subItems;
    private short name;
    private byte selIndex;
    private boolean disabled;
    
    //limit of rolling items
    private int indexShow;  //index to show
    private int limit=3;  //limit of rolling
    private int loopShow;   //loop to show
    
    private Bar bar;
    
    public ItemList(ItemList parent,int name)
    {
        // The window shows six rows, or three when Res.isW176() is true. limit keeps its default
        // of 3 until set_loopShow recomputes it as half of loopShow.
        loopShow=6;
        
        if(Res.isW176())
            loopShow=3;
        
        this.parent=parent;
        this.name=(short)name;
        disabled=false;
    }
    
    public void setItems(int[] itemNames)
    {
        subItems=null;
        selIndex=0;
        if(itemNames!=null)
        {
            this.subItems =new ItemList[itemNames.length];
            for(int i=0;i<subItems.length;i++)
                subItems[i]=new ItemList(this,itemNames[i]);
        }

        // The bar is rebuilt on every call so that its last argument, the count minus one, follows
        // the new list; with no items it gets -1.
        bar=new Bar(
            -1,
            Res.getScaleHeight(32),
            5,
            Res.getScaleHeight(160),
            1,
            this.getSubItemsCount()-1
            
            );
    }
    
    public void drawBar(Graphics g)
    {
        bar.draw(g);
    }
    
    public void resetSelection()
    {
        this.selIndex=0;
    }
    
    public void disableAllSubItems()
    {
        // Requires a prior setItems with a non-null array; otherwise subItems is null and this
        // loop, like getItemByName, throws NullPointerException.
        for(int i=0;i<subItems.length;i++)
            subItems[i].disable();
    }
    
    public void disable()
    {
        this.disabled=true;
    }
    
    public void enable()
    {
        this.disabled=false;
    }
    
    public boolean isDisabled()
    {
        return disabled;
    }
    
    public int getSubItemsCount()
    {
        // setItems(null) leaves no sub items.
        if (subItems == null)
            return 0;
        return subItems .length;
    }
    
    public ItemList getItemByName(int name)
    {
        for(int i=0;i<subItems.length;i++)
        if(subItems[i].getName ()==name)
            return subItems[i];
        return null;
    }
    
    public int getName()
    {
        return name;
    }
    
    public ItemList getParent()
    {
        return parent;
    }
    
    public int getSelectedIndex()
    {
        return selIndex;
    }
    
    public ItemList getItem(int index)
    {return subItems[index];}
    
    public ItemList getSelectedItem()
    {
        return subItems[selIndex];
    }
    
    public boolean select(int index)
    {
    
        // Out-of-range indices and disabled children are refused and leave selIndex unchanged.
        if(index>=0&&index<=subItems.length-1
            &&!subItems[index].isDisabled() )
        {
            this.selIndex=(byte)index;
    
            return true;
        }
        else
        {
            return false;
        }
    
    }
    
    /**
     * Only selIndex is restored afterwards; indexShow and the bar keep whatever the simulated
     * steps did to them.
     */
    public int getSelNextLoop(byte index,int loop)
    {
        int i_Sel= 0;
        byte copy=selIndex;
        selIndex= index;
        for(int i=0;i<loop;i++)
        {
            selNext(true, false);
        }
        i_Sel= selIndex;
    
        selIndex= copy;
    
        return  i_Sel;
    
    }
    
    public void selNext(boolean isLoop,boolean isCheckDis)
    {
        boolean isEnd = false;
    
        selIndex++;
    
        if(selIndex  < getSubItemsCount()&&
            this.indexShow + this.loopShow<getSubItemsCount() )
        {
            // With loopShow 6 and limit 3 the threshold is 2. On ten items, moving to row 3 with
            // indexShow 0 gives 3 > 2, so the window start becomes 1, provided indexShow +
            // loopShow is still below the count.
            if(selIndex - indexShow> (this.loopShow-1-limit ) )
                indexShow++;
        }
    
    
        if(selIndex >= getSubItemsCount()  )
        {
            isEnd=true;
            if(isLoop)
            {
                selIndex=0;
            }
            else
            {
                selIndex=(byte)(getSubItemsCount()-1);
            }
        }
        // The bar moves only on steps that did not hit the end, so wrapping or clamping leaves it
        // where it was.
        if(!isEnd)
            bar.up();
    }
    
    public int getSelPrevLoop(byte index,int loop)
    {
        int i_Sel= 0;
        byte copy=selIndex;
        selIndex= index;
        for(int i=0;i<loop;i++)
        {
            selPrev(true, false);
        }
        i_Sel= selIndex;
    
        selIndex= copy;
    
        return  i_Sel;
    
    }
    
    public void selPrev(boolean isLoop,boolean isCheckDis)
    {
        boolean isEnd=false;
    
        selIndex--;
    
        if(selIndex >= 0&&
            this.indexShow>0)
        {
            // This mirrors selNext: with indexShow 4 and limit 3, stepping down to 6 gives 6 < 7,
            // so the window start drops to 3.
            if(selIndex<indexShow+limit)
                indexShow--;
        }
    
    
        if(selIndex<0)
        {
            isEnd=true;
            if(isLoop)
            {
                selIndex=(byte)(getSubItemsCount()-1);
            }
            else
            {
                selIndex=0;
            }
        }
        if(!isEnd)
            bar.down();
    
    }
    
    public int get_indexShow()
    {
        return this.indexShow;
    }
    
    public int get_loopShow()
    {
        return loopShow;
    }
    
    public void set_loopShow(int loopShowNum)
    {
        this.loopShow= loopShowNum;
        this.limit=this.loopShow/2;
    }
}
