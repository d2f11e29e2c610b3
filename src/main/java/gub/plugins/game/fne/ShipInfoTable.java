/*
 * Holds the ship information table: one Entry per ship design, kept in a single list where each
 * race's entries form one contiguous run, plus one RaceEntry per race giving that run's inclusive
 * index range. One shared table lives in the static sit field. It is filled once, either by
 * loadMasterShipChart from a comma-delimited chart or by loadMasterShipChartXml from XML.
 * Afterwards loadFromFNEServer can patch it, dumpSitXml can write it out, and createCounters can
 * draw counter images from it. Each Entry parses its factor text into a full and a crippled
 * Factor, and its price columns into Cost arrays. The static process* helpers and main rewrite a
 * raw delimited chart into a new comma layout.
 */
package gub.plugins.game.fne;

import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.plugins.game.fne.gp.FNECounterCreator;
import gub.plugins.game.fne.server.FNEServer;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.StringSplitter;
import pd.pfranz.util.ValueUtil;
import pd.sburleson.xml.XMLBuilder;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class ShipInfoTable implements Serializable
{
	/**
	 * Every Entry of the table, laid out so that each race's entries sit in one contiguous run;
	 * insertEntry, loadFromFNEServer and createEntry keep that layout when they add entries.
	 */
	Vector entries;
	/**
	 * RaceEntry objects, one per race, whose start and end indices are inclusive positions in
	 * entries; getRaces follows this Vector's order, and insertEntry picks a RaceEntry by the
	 * position its race has in getRaces.
	 */
	Vector raceEntries;
	/**
	 * The one shared table; null until a master load runs, and both loaders return at once while
	 * it is set, so whichever loader runs first fixes the table for the rest of the run.
	 */
	static ShipInfoTable sit;
		
	/**
	 * Builds the compact cost text that processFormattedCost reads back, truncating each value to
	 * a short first. With pp 9.7, ip 3 and hip 0 the result is "9+3"; with ip and hip both 0 it is
	 * just "9". Once hip is non-zero all three parts appear, so 9, 0, 2 gives "9+0+2".
	 */
	public static String getFormattedCost(float pp, float ip, float hip)
	{
		short ppcost = (short)pp;
		short ipcost = (short)ip;
		short hipcost = (short)hip;
		
		String ivalue;
		
		if (ipcost == 0 && hipcost == 0)
		{
			ivalue = ppcost+"";
		}
		else if (hipcost == 0)
		{
			ivalue = ppcost+"+"+ipcost;
		}
		else
		{
			ivalue = ppcost+"+"+ipcost+"+"+hipcost;
		}
			
		return ivalue;
	}
	
	/**
	 * Parses the text written by getFormattedCost into a Cost; null gives null. Parts are split on
	 * '+': the first is the float cost, the second the fighter cost and the third the heavy
	 * fighter cost, so "9+3+2" yields cost 9, fighter 3, heavy 2. Parts left out keep the
	 * no-argument Cost defaults, so "9" leaves the fighter cost at -1 and the heavy cost at 0. A
	 * non-numeric part throws NumberFormatException to the caller.
	 */
	public static Cost processFormattedCost(String ivalue)
	{
		if (ivalue == null)
		{
			return null;
		}
		
		Cost c = new Cost();
		
		ivalue = ivalue.trim();

		Vector costParts = StringSplitter.splitString(ivalue,"+");
		
        if (costParts.size() == 1)
        {
			String costString = (String)costParts.elementAt(0);
			c.setCost(Float.valueOf(costString.trim()).floatValue());
		}
		else if (costParts.size() == 2)
		{
			String costString = (String)costParts.elementAt(0);
			String icostString = (String)costParts.elementAt(1);
			c.setCost(Float.valueOf(costString.trim()).floatValue());
			c.setFighterCost(Integer.valueOf(icostString.trim()).shortValue());
		}
		else
		{
			String costString = (String)costParts.elementAt(0);
			String icostString = (String)costParts.elementAt(1);
			String hicostString = (String)costParts.elementAt(2);
			c.setCost(Float.valueOf(costString.trim()).floatValue());
			c.setHeavyFighterCost(Integer.valueOf(hicostString.trim()).shortValue());
			c.setFighterCost(Integer.valueOf(icostString.trim()).shortValue());
		}
		
		return c;
	}
    
    /**
     * Loads the shared table from XML at the path Util.getFullPath builds, opened as a file or,
     * when amResource is true, as a resource stream through ReaderUtil. Parse errors are caught
     * and printed inside loadSitXml, so the catch here handles failures in opening or closing the
     * stream; those are printed, not thrown.
     */
    public static void loadMasterShipChartXml(String sitName, String baseDir, boolean amResource)
    {
        // The table is built only once per run; a second call, even for another file, keeps the
        // first table.
        if (sit != null)
        {
            return;
        }
        
        // sit is assigned before parsing, so getShipInfoTable returns this table while it is still
        // being filled.
        sit = new ShipInfoTable();
        
        String fullName = Util.getFullPath(baseDir,sitName,amResource);
        InputStream fis = null;
        
        try
        {
            if (amResource == false)
            {
                fis = new FileInputStream(fullName);
            }
            else
            {
                fis = ReaderUtil.getResourceStream(fullName);
            }
            
            sit.loadSitXml(fis);

            fis.close();
        }
        catch (Throwable t)
        {
            // Resetting to null lets a later call try the load again.
            sit = null;
            t.printStackTrace();
        }
    }

	/**
	 * Loads the shared table from the comma-delimited chart through load. A LoadFailedException,
	 * raised when the file is not found, resets sit to null so a later call can retry, and is
	 * passed on to the caller. Other problems are printed inside load and leave sit holding
	 * whatever rows were read before them.
	 */
	public static void loadMasterShipChart(String sitName, String baseDir, boolean amResource) throws LoadFailedException
	{
		if (sit != null)
		{
			return;
		}
		
		sit = new ShipInfoTable();

		try
		{
			sit.load(sitName, baseDir, amResource);
		}
		catch (LoadFailedException e)
		{
			sit = null;
			
			throw e;
		}
	}
	
	/**
	 * Writes every entry of the shared table, in table order, as an indented XML document under a
	 * root SIT element, using the element names loadSitXml and loadEntryXml read. sit must already
	 * be loaded. Any failure to create the transformer, open the file or write is swallowed
	 * without a message.
	 */
	public static void dumpSitXml(String fileName)
	{
		XMLBuilder builder = new XMLBuilder();
		
		builder.createDocument();
		
		Object sitSection = builder.startSection("SIT");
		
		for(int i=0;i < sit.entries.size(); i++)
		{
			Entry e = (Entry)sit.entries.get(i);
			
			e.dumpEntryXml(builder);
		}
		
		builder.endSection(sitSection);
		
        // save the xml
        Transformer transformer;        
        try 
        {
            transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        
            FileWriter fw = new FileWriter(fileName);
            
            StreamResult result = new StreamResult(fw);
            
            DOMSource source = new DOMSource(builder.getDocument());
            
            transformer.transform(source, result);
            
            fw.close();
        } 
        catch (Exception e) 
        {       
        }
	}
	
	/**
	 * Renders counter images for every entry under basePath, one subdirectory per race; does
	 * nothing when no table is loaded.
	 */
	public static void createCounters(String basePath, int counterSize)
	{
		if (sit == null)
		{
			return;
		}
		
		for(int i=0;i < sit.entries.size(); i++)
		{
			Entry e = (Entry)sit.entries.get(i);
			
			e.createCounters(basePath, counterSize);
		}
	}
	
	/**
	 * Returns the shared table, or null before any load or after a load whose failure reset it.
	 */
	public static ShipInfoTable getShipInfoTable()
	{
		return(sit);
	}
	
	public Vector getEntries()
	{
		return(entries);
	}

	/**
	 * Replaces the list without touching raceEntries, so the race ranges must still fit the new
	 * list for lookups by race to work.
	 */
	public void setEntries(Vector val)
	{
		entries = val;
	}

    /**
     * Parses an XML table. Every Entry element, at any depth, becomes an Entry through
     * loadEntryXml, and the entries are grouped by race in a Hashtable before being laid out.
     * Races are appended in the Hashtable's key enumeration order, which need not match document
     * order, while entries inside one race keep document order. Each race gets a RaceEntry using
     * its name as both name and full name, with an empty number. Any failure is printed and
     * swallowed; one raised before the layout step leaves entries and raceEntries as they were.
     */
    public void loadSitXml(InputStream fis)
    {
        try 
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // don't resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            
            Document doc = db.parse(fis);

            // Merges adjacent text nodes so each child's text can be read as one node.
            doc.getDocumentElement().normalize();
                        
            NodeList nodeLst = doc.getElementsByTagName("Entry");
            
            Hashtable entryHash = new Hashtable();
            
            for (int i = 0; i < nodeLst.getLength(); i++) 
            {
                Node entryNode = nodeLst.item(i);
                
                Entry e = new Entry();
                
                // A failure inside one entry is only printed; the partly filled Entry is still
                // grouped and kept below.
                try
                {
                    e.loadEntryXml(entryNode);
                }
                catch(Throwable t)
                {
                    t.printStackTrace();
                }
                
                // A fresh list is made on every pass but is stored only when the race is new;
                // otherwise the race's existing list is used instead.
                ArrayList eList = new ArrayList();
                
                if (entryHash.containsKey(e.getRace()))
                {
                    eList = (ArrayList)entryHash.get(e.getRace());
                }
                else
                {
                    entryHash.put(e.getRace(),eList);
                }
                
                eList.add(e);
            }
            
            // lay out the entries race by race
            raceEntries = new Vector();
            entries = new Vector();
            
            Enumeration raceKeys = entryHash.keys();
            
            while (raceKeys.hasMoreElements())
            {
                String raceName = (String)raceKeys.nextElement();
                
                // startIndex is taken before this race's entries are appended and endIndex is
                // inclusive, so a race of 3 entries placed after 5 others covers 5 to 7.
                RaceEntry rEntry = new RaceEntry(raceName,"",raceName);
                rEntry.startIndex = entries.size();
                
                ArrayList eList = (ArrayList)entryHash.get(raceName);
                rEntry.endIndex = rEntry.startIndex + eList.size() - 1;
                
                entries.addAll(eList);
                raceEntries.add(rEntry);
            }
        }
        catch (Throwable t) 
        {
            t.printStackTrace();
        }
    }

	/**
	 * Reads the comma-delimited chart at the path from Util.getFullPath and, once the file is
	 * read, replaces entries and raceEntries. Rows with fewer than three fields, or whose first
	 * field starts with ';', are skipped. A row of exactly three fields starts a new race (name,
	 * number, full name); every longer row is a ship parsed by Entry.processLine under the latest
	 * race, so ship rows before any race row get a null race. FileNotFoundException becomes
	 * LoadFailedException; any other error is printed and the table keeps the rows read so far.
	 */
	public void load(String entityName, String basePath, boolean amResource) throws LoadFailedException
	{
		String rejectCharString = ";"; //Comment line character.
		
		DelimitedFile shipFile;
		
		try
		{
			String race = null;
			
			Vector raceType = new Vector();

			boolean doingGroups = true;
            
            RaceEntry curRaceEntry = null;
			
			shipFile = 
				new DelimitedFile(
					Util.getFullPath(basePath, entityName, amResource),
					",",
					false, amResource);
			
			shipFile.readFile();
			entries = new Vector();
            raceEntries = new Vector();
			
			/*----------------------------------------------------------------------------------
			//    using the table, process the entries
			----------------------------------------------------------------------------------*/
			for (int i = 0; i < shipFile.getRowCount(); i++)
			{
				DelimitedLine shipLine = shipFile.getRow(i);
				
				if (shipLine.size() < 3 || shipLine.getElementAt(0).startsWith(rejectCharString))
				{
					continue;
				}

				// A row is a race header only with exactly three fields, so a ship row needs at
				// least four, and processLine then demands eight.
				if (shipLine.size() == 3)
				{
                    // Closing the previous race at entries.size()-1 keeps ranges inclusive. A race
                    // with no ship rows ends one below its start, which getEntriesForRace reads as
                    // empty: a header at 4 followed at once by another header gives a range of 4
                    // to 3.
                    if (curRaceEntry != null)
                    {
                        curRaceEntry.setEndIndex(entries.size()-1);
                    }
                    
					curRaceEntry = new RaceEntry(shipLine.elementAt(0),shipLine.elementAt(1),shipLine.elementAt(2));
                    curRaceEntry.setStartIndex(entries.size());
                    raceEntries.addElement(curRaceEntry);
					race = shipLine.elementAt(0);
				}
				else
				{
					// A row that fails processLine is reported with its race and designator and
					// left out of entries, so the race range covers only the rows that loaded.
					Entry entry = new Entry(race);
					
					try
					{
						entry.processLine(shipLine.getVector());
						entries.addElement(entry);
					}
					catch (Exception e)
					{
						System.err.println("Failed to load "+entry.getRace()+"/"+entry.getDesignator());
						e.printStackTrace();
					}
				}
			}
            
            // The last race has no following header to close it, so its end is set here.
            if (curRaceEntry != null)
            {
                curRaceEntry.setEndIndex(entries.size()-1);
            }
		}
		catch (FileNotFoundException e)
		{
			throw new LoadFailedException("Problem loading Ship Information Table "+entityName);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
    
    /**
     * Places e at the end of race's run and moves every later race's range up by one, so the runs
     * stay contiguous. race must already be in getRaces(), because its position there picks the
     * RaceEntry; an unknown race gives index -1 and get throws. Example: with A at 0 to 2 and B at
     * 3 to 5, inserting into A puts e at 3, makes A 0 to 3 and moves B to 4 to 6.
     */
    protected void insertEntry(String race, Entry e)
    {
        RaceEntry rEntry = (RaceEntry)raceEntries.get(this.getRaces().indexOf(race));
        
        int end = rEntry.getEndIndex()+1;
        
        for(int i=0;i < this.raceEntries.size(); i++)
        {
            RaceEntry e2 = (RaceEntry)raceEntries.get(i);
            
            // The identity check matters for a race with no entries: its end was one below its
            // start, so end now equals its own start, and without the check it would be shifted
            // along with the races after it.
            if (e2 != rEntry && e2.getStartIndex() >= end)
            {
                e2.setStartIndex(e2.getStartIndex()+1);
                e2.setEndIndex(e2.getEndIndex()+1);
            }
        }
        
        rEntry.setEndIndex(end);
        entries.insertElementAt(e,end);
    }
	
	/**
	 * Merges server entries into the loaded table. Each entry is matched by race and designation;
	 * a missing one gets a new Entry, which is inserted at the end of its race's run or, for an
	 * unknown race, appended together with a new one-entry RaceEntry numbered "x". Every matched
	 * or new entry is then updated from its server record. A table must already be loaded, since
	 * the lookups walk raceEntries.
	 */
	public void loadFromFNEServer(FNEServer.SITEntry[] fneEntries) throws LoadFailedException
	{
		for(int i=0; i < fneEntries.length; i++)
		{
			Entry e = getEntry(fneEntries[i].getRace(),fneEntries[i].getDesignation());
		
			if (e == null)
			{
                e = new Entry(fneEntries[i].getRace());
                
                if (getRaces().contains(fneEntries[i].getRace()))
                {
				    insertEntry(fneEntries[i].getRace(),e);
                }
                else
                {
                    RaceEntry rEntry = new RaceEntry(fneEntries[i].getRace(),"x",fneEntries[i].getRace());
                    
                    rEntry.setStartIndex(entries.size());
                    rEntry.setEndIndex(entries.size());
                    raceEntries.add(rEntry);
                    entries.add(e);
                }
			}
			
			// New entries get their designator from this update, since Entry(race) leaves it null.
			e.updateFromFNEServer(fneEntries[i]);
		}
	}
	
	/**
	 * Returns the table's own Vector, the same object getEntries returns, not a copy.
	 */
	public Vector getAllEntries()
	{
		return(entries);
	}
	
	/**
	 * Returns the first entry in race's run whose designator equals designator exactly, or null.
	 * An unknown race gives null and a null race searches the whole table; designator itself must
	 * not be null.
	 */
	public Entry getEntry(String race, String designator)
	{
		Vector v = getEntriesForRace(race);
		
		for(int i=0;i < v.size(); i++)
		{
			Entry e = (Entry)v.elementAt(i);
			
			if (designator.equals(e.getDesignator()))
			{
				return(e);
			}
		}
		
		return(null);
	}
	
	/**
	 * Collects, for each entry of race, every conversion Cost whose pattern matches designator.
	 * Each match is added as a new Cost whose from is that entry's own designator, carrying the
	 * matched cost and fighter cost. An entry with several matching patterns appears once per
	 * match, and the heavy fighter cost is not carried over.
	 */
	public Vector getEntriesForConversion(String race, String designator)
	{
		Vector v = getEntriesForRace(race);
		
		Vector result = new Vector();
		
		for(int i=0; i < v.size(); i++)
		{
			Entry e = (Entry)v.elementAt(i);
			
			Cost[] costs = e.getConversionCosts();
			
			if (costs != null)
			{
				for(int j=0; j < costs.length; j++)
				{
					if (costs[j].match(designator))
					{
						result.addElement(new Cost(e.getDesignator(),costs[j].getCost(), costs[j].getFighterCost()));
					}
				}
			}
		}
		
		return(result);
	}
	
	/**
	 * Copies the entries in race's inclusive range into a new Vector. A null race copies the whole
	 * table, and an unknown race gives an empty Vector. With a range of 4 to 6 the result holds
	 * entries 4, 5 and 6, while an empty race (end one below start) gives nothing.
	 */
	public Vector getEntriesForRace(String race)
	{
		Vector result = new Vector();
		
		int begin = 0;
		int end = -1;

		if (race != null)
		{
            // The index is declared outside the loop so that finishing at raceEntries.size() can
            // show that no race matched.
            int i = 0;
            
            for(i=0;i < raceEntries.size(); i++)
            {
                RaceEntry rEntry = (RaceEntry)raceEntries.elementAt(i);
                
                if (race.equals(rEntry.getName()))
                {
                    begin = rEntry.getStartIndex();
                    end = rEntry.getEndIndex(); 
                    break;
                }
            }
            
            if (i == raceEntries.size())
            {
                return(result);
            }
		}
		else
		{
			begin = 0;
			end = entries.size()-1;
		}
		
		for(int i=begin; i <= end;++i)
		{
			result.addElement(entries.elementAt(i));
		}
		
		return(result);
	}
	
	/**
	 * First entry of race flagged FTRHOLDER, or null; a null race searches every entry.
	 */
	public Entry getFtrHolderForRace(String race)
	{
		Vector v = getEntriesForRace(race);
		
		for(int i=0;i < v.size(); i++)
		{
			Entry e = (Entry)v.elementAt(i);
		
			if (e.isFtrHolder())
			{
				return(e);
			}
		}
		
		return(null);
	}
	
	/**
	 * Race names in raceEntries order, which insertEntry relies on to find a RaceEntry by
	 * position; null when no layout exists yet.
	 */
	public Vector getRaces()
	{
		Vector result = null;
		
		if (raceEntries == null)
		{
			return(result);
		}
		
		result = new Vector();
		
		for(int i=0; i < raceEntries.size(); i++)
		{
			result.addElement(((RaceEntry)raceEntries.elementAt(i)).getName());
		}
		
		return(result);
	}
	
	/**
	 * Adds an entry for race with the given designation, placed the same way loadFromFNEServer
	 * places a missing one, and prints a message to stderr each time. Apart from race and
	 * designator, the new entry keeps its defaults, including empty full and crippled Factors.
	 */
	public Entry createEntry(String race, String designation)
	{
		System.err.println("Creating SIT Entry for "+race+"/"+designation+".\nTHIS OPERATION IS AN ERROR THAT NEEDS FIXING");

		Entry e = new Entry(race);
		
        if (getRaces().contains(race))
        {
            insertEntry(race,e);
        }
        else
        {
            RaceEntry rEntry = new RaceEntry(race,"x",race);
            
            rEntry.setStartIndex(entries.size());
            rEntry.setEndIndex(entries.size());
            raceEntries.add(rEntry);
            entries.add(e);
        }
        
		e.designator = designation;
		return(e);
	}

	/**
	 * Names one race and the inclusive range of its entries in the table's entries list; an
	 * endIndex one below startIndex marks a race with no entries.
	 */
	public static class RaceEntry
	{
		String name;
		String number;
        String fullName;
        /**
         * Inclusive bounds into ShipInfoTable.entries, set by load and loadSitXml and moved by
         * insertEntry.
         */
        int startIndex;
        int endIndex;
		
		public RaceEntry(String n, String num, String fName)
		{
			name = n;
			number = num;
            fullName = fName;
		}
		
		public String getName()
		{
			return(name);
		}
        
        public String getFullName()
        {
            return(fullName);
        }
		
		public String getNumber()
		{
			return(number);
		}
        
        public void setStartIndex(int val)
        {
            startIndex = val;
        }
        
        public int getStartIndex()
        {
            return(startIndex);
        }
        
        public void setEndIndex(int val)
        {
            endIndex = val;
        }
        
        public int getEndIndex()
        {
            return(endIndex);
        }
	}
	
	/**
	 * One price: a from designator pattern, or a rule reference, with a cost, a fighter cost and a
	 * heavy fighter cost. The no-argument constructor sets cost and fighter cost to -1, and
	 * costsText treats a negative cost as unpriced, writing only the from text.
	 */
	public static class Cost
	{
		transient StringBuffer fromBuf;
		String from;
		/**
		 * Text after '(' when a cost column token held only a rule reference; from stays null in
		 * that case.
		 */
		String costRule;
		float cost;
		float fighterCost;
		float heavyFighterCost;

		public Cost(String f, float c, float fc)
		{
			from = f;
			cost = c;
			fighterCost = fc;
		}
		
		public Cost()
		{
			cost = -1.0f;
			fighterCost = -1.0f;
		}

		/**
		 * Parses one token of a cost column: an optional "Schedule:" prefix, then from, a colon
		 * and a price of cost, cost+fighter or cost+heavy+fighter. So "F5:6+2+4" gives from F5,
		 * cost 6, heavy 2, fighter 4. Text from '(' on is dropped when a price comes before it;
		 * when nothing does, as in "D7:(318.31)", only costRule is set, to "318.31)". Without a
		 * colon nothing is set and all values stay 0, and a number error is printed with unparsed
		 * values left at 0.
		 */
		public Cost(String s)
		{
		    if (s.startsWith("Schedule:"))
		    {
		    	s = s.substring("Schedule:".length());
		    }
		    
			int index = s.indexOf(":");
			
			if (index >= 0)
			{
			    String costStr = s.substring(index+1).trim();
			    
			    if (costStr.indexOf("(") >= 0)
			    {
			        String mayCost = costStr.substring(0,(costStr.indexOf("("))).trim();
			        String ruleStr = costStr.substring((costStr.indexOf("(")+1));
			        
			        if (mayCost.length() == 0)
			        {
			            costRule = ruleStr;
			            return;
			        }
			        
			        costStr = mayCost;
			    }
			    
				from = s.substring(0, index).trim();
				
				Vector v = StringSplitter.splitString(costStr,"+");
	
		        if (v.size()==1)
		        {			
					String costString = (String)v.elementAt(0);
					
					try
					{
						cost = Float.valueOf(costString.trim()).floatValue();
					}
					catch(Throwable t)
					{
						System.err.println("Error processing str = <"+s+"> cost = <"+costStr+">");
						t.printStackTrace();
					}
		        }
		        else if (v.size()==2)
		        {
		        	String costString = (String)v.elementAt(0);
					String icostString = (String)v.elementAt(1);
					
					try
					{
						cost = Float.valueOf(costString.trim()).floatValue();
						fighterCost = Integer.valueOf(icostString.trim()).shortValue();
					}
					catch(Throwable t)
					{
						System.err.println("Error processing str = <"+s+"> cost = <"+costStr+">");
						t.printStackTrace();
					}
					
		        }
		        else
		        {
					String costString = (String)v.elementAt(0);
					String hicostString = (String)v.elementAt(1);
					String icostString = (String)v.elementAt(2);
					
					try
					{
						cost = Float.valueOf(costString.trim()).floatValue();
						heavyFighterCost = Integer.valueOf(hicostString.trim()).shortValue();
						fighterCost = Integer.valueOf(icostString.trim()).shortValue();
					}
					catch(Throwable t)
					{
						System.err.println("Error processing str = <"+s+"> cost = <"+costStr+">");
						t.printStackTrace();
					}
		        }
			}
		}
		
		/**
		 * Lengths must be equal and every other pattern character must match exactly, so "D?"
		 * matches "D7" but not "D7A" or "F7".
		 */
		public boolean match(String designator)
		{
			// '?' in the pattern matches any character
			
			if (from == null && designator.equals(from))
			{
				return(true);
			}
			
			if (from != null && designator != null)
			{
				if (designator.length() != from.length())
				{
					return(false);
				}
				
				StringBuffer sb = new StringBuffer(designator);
				
				// fromBuf is built on the first comparison and reused by later calls on this Cost.
				if (fromBuf == null)
				{
					fromBuf = new StringBuffer(from);
				}
				
				for(int i=0; i < fromBuf.length(); i++)
				{
					char c = fromBuf.charAt(i);
					boolean result = false;

					if (c == '?')
					{
					    result = true;
					}
					
					if (c == sb.charAt(i))
					{
					    result = true;
					}
					
					if (result == false)
					{
						return(false);
					}
				}
				
				return(true);
			}
	
			return(false);
		}
				
		/**
		 * A Cost is rule-based when only a rule was given (from null, costRule set) or when its
		 * from text itself begins with '('.
		 */
		public boolean isRuleBased()
		{
		    return(from == null ? costRule != null : from.startsWith("("));
		}
		
		public String getFrom()
		{
			return(from);
		}
		
		public float getCost()
		{
			return(cost);
		}
		
		public float getFighterCost()
		{
			return(fighterCost);
		}
		
		public float getHeavyFighterCost()
		{
			return(heavyFighterCost);
		}
		
		public void setFrom(String val)
		{
			from = val;
		}
		
		public void setCost(float val)
		{
			cost = val;
		}
		
		public void setFighterCost(float val)
		{
			fighterCost = val;
		}
		
		public void setHeavyFighterCost(float val)
		{
			heavyFighterCost = val;
		}
	}
	
	/**
	 * Combat and capability values for one state of a ship, parsed from chart factor text, read
	 * from XML, or patched from the server. A Factor built with no arguments, or from the text
	 * "None", is empty, and dumpEntryXml leaves empty Factors out.
	 */
	public static class Factor implements Serializable
	{
		short offensivePotential;
		short defensivePotential;
		short marineAttacks;
		short fighterFactors;
		short resupplyFighters;
		short resupplyHeavyFighters;
		short droneBombardmentFactor;
		short heavyFighterFactor;
		/**
		 * ' ' means no heavy fighter type has been set; otherwise it holds the letter, 'H' or 'V',
		 * found in the factor text, the XML or the server record.
		 */
		char heavyFighterType = ' ';
		short ewFactors;
		
		boolean mauler;
		boolean carrierEscort;
		/**
		 * Counted in sixes: factor text sets 6, and getCounterLine2 prints one 'P' per full 6.
		 */
		int pfCapacity;
		boolean tug;

		boolean empty;
		
		/**
		 * Adds half a fighter factor on top of fighterFactors, so 4 with this flag stands for 4.5.
		 */
		boolean extraHalfFighter;
		boolean fast;
		
		int sfgGenerators;
		boolean cloakShip;
		
		int webCaster;
        
        boolean penal;
        boolean modular;
		
        boolean shock;
        
		public Factor()
		{
			empty = true;
		}
		
		public Factor(String f)
		{
			processString(f);
		}
		
		/**
		 * Reads factor text by symbol: '+' mauler, '#' carrier escort, 'T' tug, 'F' fast, 'A' one
		 * SFG generator, 'C' cloak and 'W' one web caster. The values before and after a '-' give
		 * the offensive and defensive potentials. <n> gives the drone bombardment factor, (..) the
		 * fighters and [..] the resupply fighters; an 'H' or 'V' inside those brackets splits
		 * heavy fighters from ordinary ones. The flag letters are searched across the whole text,
		 * brackets included.
		 */
		protected void processString(String f)
		{
			f = f.trim();
			
			if (f.equals("None"))
			{
				empty = true;
				return;
			}
			
			mauler = f.indexOf('+') >= 0;
			carrierEscort = f.indexOf('#') >= 0;
			// indexOf only asks whether a 'P' is present, so one 'P' or several both give 6.
			pfCapacity = f.indexOf('P') >= 0 ? 6 : 0;
			tug = f.indexOf('T') >= 0;
			fast = f.indexOf('F') >= 0;
			sfgGenerators = f.indexOf('A') >= 0 ? 1 : 0;
			cloakShip = f.indexOf('C') >= 0;
			
			webCaster = f.indexOf('W') >= 0 ? 1 : 0;
			
			int val = f.indexOf('-');
			
			// Without '-', both potentials are read by getDirtyIntValue from the whole text,
			// symbols included, and so are equal.
			if (val < 0)
			{
				offensivePotential = (short)ValueUtil.getDirtyIntValue(f);
				defensivePotential = offensivePotential;
			}
			else
			{
				offensivePotential = (short)ValueUtil.getDirtyIntValue(f.substring(0,val));
				defensivePotential=(short)ValueUtil.getDirtyIntValue(f.substring(val+1));
			}
			
			StringBuffer sb = new StringBuffer(f);
			
			// One pass counts every 'G' as a marine attack and every '*' as an EW factor, so
			// "GG**" gives 2 and 2.
			for(int i=0;i < sb.length(); i++)
			{
				if (sb.charAt(i) == 'G')
				{
					marineAttacks++;
				}
				
				if (sb.charAt(i) == '*')
				{
					ewFactors++;
				}
			}
			
			val = f.indexOf('<');
			
			if (val >= 0)
			{
				int val2 = f.indexOf('>', val);
				
				// The search starts at '<', so only a '>' after it counts; with no closing '>' the
				// drone factor stays 0.
				if (val2 > 0)
				{
					droneBombardmentFactor = (short)ValueUtil.getDirtyIntValue(f.substring(val+1,val2));	
				}
			}
			
			val = f.indexOf('(');
			
			if (val >= 0)
			{
				int val2 = f.indexOf(')', val);
			
				if (val2 > 0)
				{
					String ff = f.substring(val+1, val2);

                    int index = ff.indexOf('H');
                    int index2 = ff.indexOf('V');
                    
                    // With 'H' inside, as in "(2H4)", heavyFighterFactor is read by
                    // getDirtyIntValue from the whole inner text and fighterFactors from the text
                    // after 'H', and the type becomes 'H'. 'H' is tested before 'V'.
                    if (index >= 0)
                    {
    					heavyFighterFactor = (short)ValueUtil.getDirtyIntValue(ff);
    					fighterFactors = 
    						(short)ValueUtil.getDirtyIntValue(ff.substring(index+1));
                        heavyFighterType = 'H';
                    }
                    else
                    if (index2 >= 0)
                    {
                        heavyFighterFactor = (short)ValueUtil.getDirtyIntValue(ff);
                        fighterFactors = 
                            (short)ValueUtil.getDirtyIntValue(ff.substring(index2+1));
                        heavyFighterType = 'V';
                    }
                    else
                    {
						fighterFactors = (short)ValueUtil.getDirtyIntValue(ff);
                    }
				}
			}

			val = f.indexOf('[');

			if (val >= 0)
			{
				int val2 = f.indexOf(']', val);
			
				if (val2 > 0)
				{
					String ff = f.substring(val+1, val2);
					
                    int index = ff.indexOf('H');
                    int index2 = ff.indexOf('V');
                    
                    // The resupply brackets follow the same H/V rule and can overwrite the type
                    // set by the fighter parentheses.
                    if (index >= 0)
                    {
    					resupplyHeavyFighters = (short)ValueUtil.getDirtyIntValue(ff);
    					resupplyFighters = 
    						(short)ValueUtil.getDirtyIntValue(ff.substring(index+1));
                        heavyFighterType = 'H';
                    }
                    else
                    if (index2 >= 0)
                    {
                        resupplyHeavyFighters = (short)ValueUtil.getDirtyIntValue(ff);
                        resupplyFighters = 
                            (short)ValueUtil.getDirtyIntValue(ff.substring(index2+1));
                        heavyFighterType = 'V';
                    }
                    else
                    {
						resupplyFighters = (short)ValueUtil.getDirtyIntValue(ff);
                    }
				}
			}
		}
        
        /**
         * Copies server values over the current ones, but only where the server gives a positive
         * number or a true flag, so a zero or false from the server never clears anything already
         * set. Fighters are split into whole factors and the extra-half flag: 6.5 gives 6 and sets
         * the flag, while 6.4 gives 6 and leaves the flag as it was.
         */
        protected void updateFromFNEServer(FNEServer.SITFactor factor)
        {
        	if (factor.getAttack() > 0)
        	{
        		offensivePotential = factor.getAttack();
        	}
        	
        	if (factor.getDefense() > 0)
        	{
        		defensivePotential = factor.getDefense();
        	}
        	
        	if (factor.getFighters() > 0)
        	{
        		float fneFtrs = factor.getFighters();
        		fighterFactors = (short)Math.floor(fneFtrs);
        		
        		if ((fneFtrs - fighterFactors) >= 0.5f)
        		{
        			extraHalfFighter = true;
        		}
        	}
        	
        	if (factor.getEwPoints() > 0)
        	{
        		ewFactors = factor.getEwPoints();
        	}
        	
        	if (factor.isMauler())
        	{
        		mauler = true;
        	}
        	
        	if (factor.getStasis() > 0)
        	{
        		sfgGenerators = factor.getStasis();
        	}
        	
        	if (factor.isCloak())
        	{
        		cloakShip = true;
        	}

        	if (factor.escortType() > 0)
        	{
        		carrierEscort = true;
        	}
        	
        	if (factor.isFast())
        	{
        		fast = true;
        	}
        	
        	if (factor.getGCFactor() > 0)
        	{
        		marineAttacks = factor.getGCFactor();
        	}
        	
        	if (factor.heavyFighterType() != ' ')
        	{
        		heavyFighterType = factor.heavyFighterType();
        	}
        	
        	if (factor.isPenal())
        	{
        		penal = true;
        	}
        	
        	if (factor.getDrones() > 0)
        	{
        		droneBombardmentFactor = factor.getDrones();
        	}
        	
        	if (factor.isModular())
        	{
        		modular = true;
        	}
        	
        	if (factor.getWebCaster() > 0)
        	{
        		webCaster = factor.getWebCaster();
        	}
        	
        	if (factor.getPFCapacity() > 0)
        	{
        		pfCapacity = factor.getPFCapacity();
        	}
        	
        	if (factor.isShock())
        	{
        		shock = true;
        	}
        	
        	if (factor.getTug() > 0)
        	{
        		tug = true;
        	}
        }
        
        /**
         * Writes every factor as a child element, with booleans as "1" or "0". Fighters are
         * written as one float with the extra half folded in, so 4 with the flag gives "4.5", the
         * form loadFactorXml splits back apart.
         */
        protected void dumpFactorXml(XMLBuilder builder)
        {
            builder.addSection("CarrierEscort",(carrierEscort == true ? "1" : "0"));
            builder.addSection("CloakShip",(cloakShip == true ? "1" : "0"));
            builder.addSection("DefensivePotential", Short.toString(defensivePotential));
            builder.addSection("OffensivePotential", Short.toString(offensivePotential));
            builder.addSection("DroneBombardmentFactor", Short.toString(droneBombardmentFactor));
            builder.addSection("EWFactors", Short.toString(ewFactors));
            builder.addSection("Fast", (fast == true ? "1" : "0"));
			float currentFighterFactors = fighterFactors;
			if (extraHalfFighter)
			{
				currentFighterFactors += 0.5f;
			}
            builder.addSection("Fighters", Float.toString(currentFighterFactors));
            builder.addSection("HeavyFighters", Short.toString(heavyFighterFactor));
            builder.addSection("HeavyFighterType", String.valueOf(heavyFighterType));
            builder.addSection("ResupplyHeavyFighters", Short.toString(resupplyHeavyFighters));
            builder.addSection("MarineAttacks", Short.toString(marineAttacks));
            builder.addSection("Mauler", (mauler == true ? "1" : "0"));
            builder.addSection("Modular", (modular == true ? "1" : "0"));
            builder.addSection("Penal", (penal == true ? "1" : "0"));
            builder.addSection("PFCapacity", Integer.toString(pfCapacity));
            builder.addSection("ResupplyFighters", Short.toString(resupplyFighters));
            builder.addSection("SFGGenerators", Integer.toString(sfgGenerators));
            builder.addSection("Shock",(shock == true ? "1" :"0"));
            builder.addSection("Tug", (tug == true ? "1" : "0"));
            builder.addSection("WebCaster", Integer.toString(webCaster));
        }
        
        /**
         * Reads the child elements of one Factor element, matching names case-insensitively; names
         * it does not know, such as Race, Designator and FactorType, are passed over. Numbers go
         * through Short.parseShort (WebCaster through Integer.parseInt), so a missing or
         * non-numeric value throws to the caller, and a flag is true for any non-zero number.
         */
        protected void loadFactorXml(Node factorNode)
        {
            String name = null;
            String value = null;
            
            for(int i=0;i < factorNode.getChildNodes().getLength(); i++)
            {
                Node childNode = factorNode.getChildNodes().item(i);
                
                name = childNode.getNodeName();
                value = pd.sburleson.xml.Util.getTextNode(childNode);

                if (name.equalsIgnoreCase("OffensivePotential"))
                {
                    offensivePotential = Short.parseShort(value);
                }
                
                if (name.equalsIgnoreCase("DefensivePotential"))
                {
                    defensivePotential = Short.parseShort(value);
                }
                
                if (name.equalsIgnoreCase("Fighters"))
                {
					float ff = Float.parseFloat(value);
                    // floor keeps the whole part, so 4.5 gives 4.
                    fighterFactors = (short)Math.floor(ff);
					extraHalfFighter = false;

					// Doubling and rounding finds the half: 4.5 becomes 9, which is odd, so the
					// flag is set; 4.0 becomes 8, which is even, so it is not.
					if (Math.round(ff*2.0f)%2 == 1) extraHalfFighter = true;
                }
                
                if (name.equalsIgnoreCase("HeavyFighters"))
                {
                    heavyFighterFactor = Short.parseShort(value);
                }
                
                // Only the first character is kept; an empty value leaves the type at ' '.
                if (name.equalsIgnoreCase("HeavyFighterType") && value != null && value.length() > 0)
                {
                    heavyFighterType = value.charAt(0);
                }
                
                if (name.equalsIgnoreCase("CarrierEscort"))
                {
                    carrierEscort = (Short.parseShort(value) == 0) ? false : true;
                }
                
                if (name.equalsIgnoreCase("EWFactors"))
                {
                    ewFactors = Short.parseShort(value);
                }
                
                if (name.equalsIgnoreCase("DroneBombardmentFactor"))
                {
                	droneBombardmentFactor = Short.parseShort(value);
                }
                
                if (name.equalsIgnoreCase("MarineAttacks"))
                {
                    marineAttacks = Short.parseShort(value);
                }
                
                if (name.equalsIgnoreCase("Mauler"))
                {
                    mauler = (Short.parseShort(value) == 0) ? false : true;
                }
                
                if (name.equalsIgnoreCase("ResupplyFighters"))
                {
                    resupplyFighters = Short.parseShort(value);
                }
                
                if (name.equalsIgnoreCase("ResupplyHeavyFighters"))
                {
                    resupplyHeavyFighters = Short.parseShort(value);
                }
                
                if (name.equalsIgnoreCase("Tug"))
                {
                    tug = (Short.parseShort(value) == 0) ? false : true;
                }
                
                if (name.equalsIgnoreCase("Fast"))
                {
                    fast = (Short.parseShort(value) == 0) ? false : true;
                }

                if (name.equalsIgnoreCase("PFCapacity"))
                {
                    pfCapacity = Short.parseShort(value);
                }

                if (name.equalsIgnoreCase("CloakShip"))
                {
                    cloakShip = (Short.parseShort(value) == 0) ? false : true;
                }

                if (name.equalsIgnoreCase("Modular"))
                {
                    modular = (Short.parseShort(value) == 0) ? false : true;
                }

                if (name.equalsIgnoreCase("Penal"))
                {
                    penal = (Short.parseShort(value) == 0) ? false : true;
                }

                if (name.equalsIgnoreCase("SFGGenerators"))
                {
                    sfgGenerators = Short.parseShort(value);
                }

                if (name.equalsIgnoreCase("Shock"))
                {
                    shock = (Short.parseShort(value) == 0) ? false : true;
                }
                
                if (name.equalsIgnoreCase("WebCaster"))
                {
                    webCaster = Integer.parseInt(value);
                }
            }
        }
		
		public short getOffensivePotential()
		{
			return(offensivePotential);
		}
		
		public void setOffensivePotential(short val)
		{
			offensivePotential = val;
		}
		
		public short getDefensivePotential()
		{
			return(defensivePotential);
		}
		
		public void setDefensivePotential(short val)
		{
			defensivePotential = val;
		}
		
		public short getMarineAttacks()
		{
			return(marineAttacks);
		}
		
		public void setMarineAttacks(short val)
		{
			marineAttacks = val;
		}
		
		public short getEWFactors()
		{
			return(ewFactors);
		}
		
		public void setEWFactors(short val)
		{
			ewFactors = val;
		}
		
		public short getFighterFactors()
		{
			return(fighterFactors);
		}
		
		/**
		 * Fighter factors with the extra half added, so 4 with the flag gives 4.5.
		 */
		public float getFighterCapacity()
		{
			return(fighterFactors + (extraHalfFighter ? 0.5f : 0));
		}
		
		public short getResupplyFighterCapacity()
		{
			return(resupplyFighters);
		}
		
		public short getHeavyFighterCapacity()
		{
			return(heavyFighterFactor);
		}
        
        public char getHeavyFighterType()
        {
            return(heavyFighterType);
        }
		
		public short getResupplyHeavyFighterCapacity()
		{
			return(resupplyHeavyFighters);
		}
		
		public short getDroneBombardmentFactor()
		{
			return(droneBombardmentFactor);
		}
        
        public short getHeavyFighterFactor()
        {
            return(heavyFighterFactor);
        }
		
        public int getPFCapacity()
        {
            return(pfCapacity);
        }
        
		public boolean isMauler()
		{
			return(mauler);
		}
		
		/**
		 * A factor counts as scout whenever it has at least one EW factor.
		 */
		public boolean isScout()
		{
			return(ewFactors > 0);
		}
		
		public boolean isCarrierEscort()
		{
			return(carrierEscort);
		}
        
        /**
         * Any PF capacity at all makes the factor a tender.
         */
        public boolean isTender()
        {
            return(pfCapacity > 0);
        }

        public boolean isTug()
        {
         	return(tug);   
        }
        
        public boolean isEmpty()
        {
        	return(empty);
        }
        
        public boolean isExtraHalfFighter()
        {
        	return(extraHalfFighter);
        }
        
        public boolean isFast()
        {
        	return(fast);
        }
        
        public boolean isPenal()
        {
        	return(penal);
        }
        
        public boolean isSfgShip()
        {
        	return(sfgGenerators > 0);
        }
        
        public int getSfgGenerators()
        {
        	return(sfgGenerators);
        }
        
        public boolean isCloakShip()
        {
        	return(cloakShip);
        }
        
        public boolean isWebCaster()
        {
        	return(webCaster > 0);
        }
		
		/*_____________________________________________________________
		|
		|		Creates a string to display on a counter's 2nd line.
		|____________________________________________________________*/
		public String getCounterLine2()
		{
			// Symbols are appended in a fixed order. Heavy fighters 2 of type 'H', fighters 4 with
			// the extra half and resupply 3 give "2H4/[3]". EW shows as a single ♦ whatever the
			// count, while marines, SFG generators and web casters repeat their letter once per
			// unit. PF capacity 12 gives "PP", and each remaining flag adds one letter.
			String builtString = "";
			
			if (heavyFighterFactor > 0) builtString = builtString + heavyFighterFactor + heavyFighterType;
			if (fighterFactors > 0) builtString += fighterFactors;
			if (extraHalfFighter) builtString += "/";
			if (resupplyFighters > 0) builtString += "[" + resupplyFighters + "]";
			if (resupplyHeavyFighters > 0) builtString += "[" + resupplyHeavyFighters + heavyFighterType + "]";
			for(int i = 0; i < marineAttacks; i++) builtString += "G";
			if (droneBombardmentFactor > 0) builtString += "<" + droneBombardmentFactor + ">";
			if (ewFactors > 0) builtString += "♦";
			
			if (mauler) builtString += "+";
			if (carrierEscort) builtString += "#";
			for(int i = 0; i < pfCapacity / 6; i++) builtString += "P";
			if (tug) builtString += "T";
			if (fast) builtString += "F";
			for(int i = 0; i < sfgGenerators; i++) builtString += "A";
			if (cloakShip) builtString += "C";
			for(int i = 0; i < webCaster; i++) builtString += "W";
			if (penal) builtString += "J";
			if (modular) builtString += "M";
			if (shock) builtString += "S";
						
			return builtString;
		}
		
		/*_____________________________________________________________
		|
		|		Creates a string for line 3 of the counters.
		|____________________________________________________________*/
		public String getCounterLine3()
		{
			// A single number when both potentials agree, such as "8", and "8-6" otherwise, the
			// same '-' form processString reads.
			String builtString = "";
			
			builtString += offensivePotential;
			if (offensivePotential != defensivePotential) builtString += "-" + defensivePotential;
						
			return builtString;
		}
	}
	
	/**
	 * One row of the table: a designated unit of a race with full and crippled Factors, build and
	 * conversion prices, and classification flags, filled from a chart row, from XML or from a
	 * server record.
	 */
	public static class Entry implements Serializable
	{
		String race;
		String designator;
		Factor full;
		Factor crippled;
		boolean mauler;
		boolean droneBombardmentShip;
		
		String factors;
		short commandRating;
		String dateAvail;
		
		short sizeClass;
		
		/**
		 * Stays 1 when the chart row has no column 9.
		 */
		short shipEquivalents = 1;
		
		String baseHull;

		/**
		 * Build prices from convertCosts; a column with no ':' gives one unpriced Cost holding
		 * only the text.
		 */
		Cost[] buildCosts;
		
		String notes;
		
		double salvage;
		
		boolean xship = false;
		boolean ship = true;
		boolean pod = false;
		/**
		 * Chart column 8 as an integer; the server update only ever sets it to 1.
		 */
		int auxilliary = 0;
		boolean pf;
		
		boolean base = false;
		boolean pdu = false;
		boolean ftrholder = false;
		/**
		 * Set only from XML; the chart columns never fill it.
		 */
		String product = "";
		
		Cost[] conversionCosts;
		
		public Entry()
		{
			// Both Factors start empty, so an entry that never gets factor text or XML factors
			// writes none in dumpEntryXml.
			full = new Factor();
			crippled = new Factor();
		}
		
		public Entry(String race)
		{
			this.race= race;
			full = new Factor();
			crippled = new Factor();
		}
		
		public String getRace()
		{
			return(race);
		}
		
		public void setRace(String val)
		{
			race = val;
		}
		
		public String getDesignator()
		{
			return(designator);
		}
		
		public void setDesignator(String val)
		{
			designator = val;
		}
		
		public Factor getNormalFactor()
		{
			return(full);
		}
		
		public void setNormalFactor(Factor val)
		{
			full = val;
		}
		
		public Factor getCrippledFactor()
		{
			return(crippled);
		}
		
		public void setCrippledFactor(Factor val)
		{
			crippled = val;
		}
		
		/**
		 * Fills the entry from one chart row by column position: designator, factors, command
		 * rating, availability, base hull with size class, conversion costs, build costs and
		 * salvage. These may be followed by auxilliary, ship equivalents, base, pod, xship, ship
		 * and notes, and any further columns are treated as flags. A row of fewer than eight
		 * columns is printed and throws LoadFailedException. A parse error prints every column and
		 * is rethrown, so load drops the row.
		 */
		public void processLine(Vector parts) throws Exception, LoadFailedException
		{
			if (parts.size() < 8)
			{
				for(int j=0;j < parts.size(); j++)
				{
					System.err.println("Part number" + j +"="+(String)parts.elementAt(j));
				}
				
				throw new LoadFailedException("SIT Load Failure");
			}
			
			try
			{
				for(int i=0;i < parts.size(); i++)
				{
					switch(i)
					{
					case 0:
						designator = (String)parts.elementAt(i);
						break;
					case 1:
						processFactors((String)parts.elementAt(i));
						break;
					case 2:
						// Parsed as an int and then truncated to a short.
						commandRating = (short)Integer.valueOf((String)parts.elementAt(i)).intValue();
						break;
					case 3:
						dateAvail = (String)parts.elementAt(i);
						break;
					case 4:
						convertBaseHull((String)parts.elementAt(i));
						break;
					// baseHull is set from column 4 before these columns are read, so a "Group"
					// row keeps no prices or salvage.
					case 5:
						if (!"Group".equals(baseHull))
							conversionCosts = convertCosts((String)parts.elementAt(i));
						break;
					case 6:
						if (!"Group".equals(baseHull))
							buildCosts = convertCosts((String)parts.elementAt(i));
						break;
					case 7:
						if (!"Group".equals(baseHull))
							salvage = Double.parseDouble((String)parts.elementAt(i));
						break;
					case 8:
						auxilliary = Integer.parseInt((String)parts.elementAt(i));
						break;
					case 9:
						shipEquivalents = (short)Integer.parseInt((String)parts.elementAt(i));
						break;
					case 10:
						// Columns 10 to 12 are true only for exactly 1, while column 13 is true
						// for any non-zero value.
						base = Integer.parseInt((String)parts.elementAt(i)) == 1;
						break;
					case 11:
						pod = Integer.parseInt((String)parts.elementAt(i)) == 1;
						break;
					case 12:
						xship = Integer.parseInt((String)parts.elementAt(i)) == 1;
						break;
					case 13:
						ship = Integer.parseInt((String)parts.elementAt(i)) == 0 ? false : true;
						break;
					case 14:
						notes = (String)parts.elementAt(i);
						break;
					default:
						// Columns after notes are free-form flags handled by processFlag.
						processFlag((String)parts.elementAt(i));
					}
				}
			}
			catch (Exception e)
			{
				for(int j=0;j < parts.size(); j++)
				{
					System.err.println("Part number" + j +"="+(String)parts.elementAt(j));
				}
				
				throw e;
			}
		}
		
		/**
		 * Matches PDU and FTRHOLDER case-insensitively; any other text is ignored, and neither
		 * flag is ever cleared here.
		 */
		protected void processFlag(String s)
		{
			if (s.toUpperCase().equals("PDU"))
			{
				pdu = true;
			}
			
			if (s.toUpperCase().equals("FTRHOLDER"))
			{
				ftrholder = true;
			}
		}
        
        /**
         * Applies a server record. The designator is always replaced; other values change only
         * when the server gives a positive number or a true flag, except ship, which can only be
         * cleared. Missing Factors are created before both are patched by
         * Factor.updateFromFNEServer.
         */
        protected void updateFromFNEServer(FNEServer.SITEntry entry)
        {
        	designator = entry.getDesignation();
        	
        	if (entry.getCommand() > 0)
        	{
        		commandRating = entry.getCommand();
        	}
        	
        	if (entry.isBase())
        	{
        		base = true;
        	}
        	
        	if (entry.isPod())
        	{
        		pod = true;
        	}
        	
        	if (entry.isAuxilliary())
        	{
        		auxilliary = 1;
        	}
        	
        	if (entry.isShip() == false)
        	{
        		ship = false;
        	}
        	
        	if (entry.isPF())
        	{
        		pf = true;
        	}
        	
        	if (full == null)
        	{
        		full = new Factor();
        	}
        	
        	full.updateFromFNEServer(entry.getFullFactor());
        	
        	if (crippled == null)
        	{
        		crippled = new Factor();
        	}
        	
        	crippled.updateFromFNEServer(entry.getCrippledFactor());
        }
		
		/**
		 * Splits factor text at the first '/' into full and crippled parts, so "8-6(4)/4(2)" gives
		 * "8-6(4)" and "4(2)"; without a '/' the crippled Factor is empty.
		 */
		protected void processFactors(String  part)
		{
			int index = part.indexOf("/");			
			
			if (index < 0)
			{
				full = new Factor(part);
				crippled = new Factor();
			}
			else
			{
				full = new Factor(part.substring(0, index));
				crippled = new Factor(part.substring(index+1));
			}
		}
        
        /**
         * Writes the entry as an Entry element with one child per field. Cost arrays appear only
         * when present, as text from costsText. Each non-empty Factor is then written as a Factor
         * child tagged with race, designator and FactorType full or crippled, so loadFactorXml can
         * tell the two apart.
         */
        protected void dumpEntryXml(XMLBuilder builder)
        {
            Object entrySection = builder.startSection("Entry");
            
            builder.addSection("Race", race);
            builder.addSection("Designator", designator);
            builder.addSection("Auxilliary",Integer.toString(auxilliary));
            builder.addSection("Base", (base == true ? "1" : "0"));
            builder.addSection("BaseHull", baseHull);
            builder.addSection("CommandRating", Short.toString(commandRating));
            builder.addSection("DateAvail", dateAvail);
            builder.addSection("FighterHolder", (ftrholder == true ? "1" : "0"));
            builder.addSection("Notes", notes);
            builder.addSection("PDU", (pdu == true ? "1" : "0"));
            builder.addSection("Pod",(pod == true ? "1" : "0"));
            builder.addSection("Salvage",""+salvage);
            builder.addSection("Ship",(ship == true ? "1" : "0"));
            builder.addSection("ShipEquivalents", Short.toString(shipEquivalents));
            builder.addSection("SizeClass",Short.toString(sizeClass));
            builder.addSection("XShip",(xship == true ? "1" : "0"));
            builder.addSection("Product",product);
            if (conversionCosts != null)
                builder.addSection("ConversionCosts", costsText(conversionCosts));
            if (buildCosts != null)
                builder.addSection("BuildCosts", costsText(buildCosts));
            
            if (full  != null && full.isEmpty() == false)
            {
                Object fullSection = builder.startSection("Factor");

	            builder.addSection("Race", race);
	            builder.addSection("Designator", designator);
	            builder.addSection("FactorType", "full");
                
                full.dumpFactorXml(builder);
                
                builder.endSection(fullSection);
            }
            
            if (crippled != null && crippled.isEmpty() == false)
            {
                Object crippledSection = builder.startSection("Factor");

	            builder.addSection("Race", race);
	            builder.addSection("Designator", designator);
	            builder.addSection("FactorType", "crippled");
                
                crippled.dumpFactorXml(builder);
                
                builder.endSection(crippledSection);
            }

            builder.endSection(entrySection);
        }
        
        /** The costs in the text form convertCosts reads, e.g. "Build:9.0+3" or "None". */
        protected String costsText(Cost[] costs)
        {
            // Tokens are joined with '|', the separator convertCosts splits on. A rule-only Cost
            // is written as ":(" followed by the rule, and a Cost below 0 as its from text alone.
            // A priced one becomes from:cost, then +fighter, or +heavy+fighter when heavy is
            // non-zero, the order Cost(String) reads. Float.toString writes 9 as "9.0", so D7 at 9
            // with 3 fighters and F5 at 6 give "D7:9.0+3|F5:6.0".
            String text = "";
            for (int i = 0; i < costs.length; i++)
            {
                Cost c = costs[i];
                if (i > 0)
                    text += "|";
                if (c.from == null)
                    text += ":(" + c.costRule;
                else if (c.cost < 0)
                    text += c.from;
                else if (c.heavyFighterCost != 0)
                    text += c.from + ":" + c.cost + "+" + (int)c.heavyFighterCost + "+" + (int)c.fighterCost;
                else
                    text += c.from + ":" + c.cost + (c.fighterCost != 0 ? "+" + (int)c.fighterCost : "");
            }
            return text;
        }
        
        /**
         * Reads an Entry element's children into the fields, matching names case-insensitively and
         * taking flags as 0 or non-zero numbers. A Factor child goes to loadFactorXml, which picks
         * full or crippled by its FactorType. A number that fails to parse throws out of the
         * method, leaving the fields read before it set.
         */
        protected void loadEntryXml(Node entryNode)
        {
            String name = null;
            String value = null;
            
            for(int i=0;i < entryNode.getChildNodes().getLength(); i++)
            {
                Node childNode = entryNode.getChildNodes().item(i);
                
                name = childNode.getNodeName();
                value = pd.sburleson.xml.Util.getTextNode(childNode);

                if (name.equalsIgnoreCase("Race"))
                {
                    race = value;
                }
                
                if (name.equalsIgnoreCase("Designator"))
                {
                    designator = value;
                }
                
                if (name.equalsIgnoreCase("Auxilliary"))
                {
                    auxilliary = Integer.parseInt(value);
                }
                
                if (name.equalsIgnoreCase("Base"))
                {
                    base = (Short.parseShort(value) == 0) ? false : true;
                }
                
                if (name.equalsIgnoreCase("BaseHull"))
                {
                    baseHull = value;
                }
                
                if (name.equalsIgnoreCase("CommandRating"))
                {
                    commandRating = Short.parseShort(value);
                }
                
                if (name.equalsIgnoreCase("DateAvail"))
                {
                    dateAvail = value;
                }
                
                if (name.equalsIgnoreCase("FighterHolder"))
                {
                    ftrholder = (Short.parseShort(value) == 0) ? false : true;
                }
                
                if (name.equalsIgnoreCase("Notes"))
                {
                    notes = value;
                }
                
                if (name.equalsIgnoreCase("PDU"))
                {
                    pdu = (Short.parseShort(value) == 0) ? false : true;
                }
                
                if (name.equalsIgnoreCase("Pod"))
                {
                    pod = (Short.parseShort(value) == 0) ? false : true;
                }
                
                if (name.equalsIgnoreCase("Salvage"))
                {
                    salvage = Double.parseDouble(value);
                }
                
                if (name.equalsIgnoreCase("Ship"))
                {
                    ship = (Short.parseShort(value) == 0) ? false : true;
                }
                
                if (name.equalsIgnoreCase("ShipEquivalents"))
                {
                    shipEquivalents = Short.parseShort(value);
                }
                
                if (name.equalsIgnoreCase("SizeClass"))
                {
                    sizeClass = Short.parseShort(value);
                }
                
                if (name.equalsIgnoreCase("XShip"))
                {
                    xship = (Short.parseShort(value) == 0) ? false : true;
                }
                
                if (name.equalsIgnoreCase("Product"))
                {
                    product = value;
                }
                
                if (name.equalsIgnoreCase("Factor"))
                {
                    loadFactorXml(childNode);
                }
                
                // Costs in the text form of the CSV table's cost columns.
                if (name.equalsIgnoreCase("ConversionCosts"))
                {
                    conversionCosts = convertCosts(value);
                }
                
                if (name.equalsIgnoreCase("BuildCosts"))
                {
                    buildCosts = convertCosts(value);
                }
            }
        }
        
        /**
         * Searches the Factor element for its FactorType child and replaces full or crippled with
         * a new Factor read from that same element; a Factor element with no recognised type
         * changes nothing.
         */
        protected void loadFactorXml(Node factorNode)
        {
            String name = null;
            String value = null;
            
            for(int i=0;i < factorNode.getChildNodes().getLength(); i++)
            {
                Node childNode = factorNode.getChildNodes().item(i);
                
                name = childNode.getNodeName();
                value = pd.sburleson.xml.Util.getTextNode(childNode);

                if (name.equalsIgnoreCase("FactorType"))
                {
                     if (value.equalsIgnoreCase("full") )
                     {
                         full = new Factor();
                         
                         full.loadFactorXml(factorNode);
                     }
                     
                     if (value.equalsIgnoreCase("crippled"))
                     {
                         crippled = new Factor();
                         crippled.loadFactorXml(factorNode);
                     }
                }
            }
        }
		
		public String getGoodCounterLine2()
		{
			return(full.getCounterLine2());
		}
		
		public String getGoodCounterLine3()
		{
			return(full.getCounterLine3());
		}
		
		public String getCrippledCounterLine2()
		{
			return(crippled.getCounterLine2());
		}
		
		public String getCrippledCounterLine3()
		{
			return(crippled.getCounterLine3());
		}
		
        /**
         * Names the game piece class to build for this entry: the PDU class when the PDU flag is
         * set, otherwise the unit class.
         */
        public String getClassName()
        {
           if (isPDU())
           {
               return("gub.plugins.game.fne.gp.PDUGamePiece");
           }
           
           return("gub.plugins.game.fne.gp.UnitGamePiece");
        }
        
		/**
		 * First conversion Cost, in column order, whose pattern matches desig; null when none
		 * match or the entry has no conversion costs.
		 */
		public Cost findConversionCost(String desig)
		{
			if (conversionCosts == null)
			{
				return(null);
			}
	
			for(int i=0;i < conversionCosts.length; i++)
			{
				if (conversionCosts[i].match(desig))
				{
					return(conversionCosts[i]);
				}
			}
			
			return(null);
		}

		/**
		 * Splits base hull text such as "CA(4)" into baseHull "CA" and sizeClass 4. A missing ')'
		 * still reads the rest, so "CA(4" also gives 4; a non-numeric size is ignored and leaves
		 * sizeClass as it was. Without '(' the whole text is the hull.
		 */
		protected void convertBaseHull(String s)
		{
			int index = s.indexOf("(");
			
			if (index < 0)
			{
				baseHull = s;
			}
			else
			{
				int index2 = s.indexOf(")");
				
				baseHull = s.substring(0, index);

				if (index2 < 0)
				{
					try
					{
						sizeClass = (short)Integer.valueOf(s.substring(index+1)).intValue();
					}
					catch(Throwable t)
					{
						;
					}
				}
				else
				{
					try
					{
						sizeClass = (short)Integer.valueOf(s.substring(index+1,index2)).intValue();
					}
					catch(Throwable t)
					{
					    ;
					}
				}
			}
		}
		
		/**
		 * Parses a cost column. Text with no ':' becomes a single unpriced Cost whose from is the
		 * whole text and whose cost is -1. Otherwise the text is split on '|' and each token is
		 * parsed by Cost(String). A token with a '/' lists several froms before its ':' that share
		 * one price, so "D6/D7:9+3|F5:6" gives three Costs: D6 and D7 at 9+3, and F5 at 6.
		 */
		protected Cost[] convertCosts(String s)
		{
		    Cost[] result;
            
			if (s.indexOf(":") < 0)
			{
				result = new Cost[1];
				result[0] = new Cost();
				result[0].setFrom(s);
			}
			else
			{
				StringTokenizer st = new StringTokenizer(s,"|");
				
				Vector v = new Vector();
			
				while(st.hasMoreTokens())
				{
					String ss = st.nextToken();
					
					// The '/' test looks at the whole token, price part included, and a token with
					// '/' but no ':' adds nothing.
					if (ss.indexOf("/") < 0)
					{
						v.addElement(new Cost(ss));
					}
					else
					{
						int index = ss.indexOf(":");
						
						if (index >= 0)
						{
							StringTokenizer st2 = new StringTokenizer(ss.substring(0, index), "/");
							
							String ss2 = ss.substring(index+1);
							
							while(st2.hasMoreTokens())
							{
								v.addElement(new Cost(st2.nextToken()+":"+ss2));
							}
						}
					}
				}
				
				result = new Cost[v.size()];
				v.copyInto(result);
			}
			
            return(result);
		}
		
		public String getFactors()
		{
			return(factors);
		}
		
		public short getCommandRating()
		{
			return(commandRating);
		}
		
		public String getDateAvail()
		{
			return(dateAvail);
		}
		
		public String getBaseHull()
		{
			return(baseHull);
		}
		
		public short getSizeClass()
		{
			return(sizeClass);
		}
		
		public Cost[] getConversionCosts()
		{
			return(conversionCosts);
		}
		
		public Cost[] getBuildCosts()
		{
			return(buildCosts);
		}
		
		public String getNotes()
		{
			return(notes);
		}
		
		public short getOffensivePotential()
		{
			return(full.getOffensivePotential());
		}
		
		public short getDefensivePotential()
		{
			return(full.getDefensivePotential());
		}
		
		public short getMarineAttacks()
		{
			return(full.getMarineAttacks());
		}
				
		public boolean isXShip()
		{
			return(xship);
		}
		
		public boolean isBase()
		{
			return(base);
		}
		
		public boolean isPDU()
		{
			return(pdu);
		}
		
		public boolean isFtrHolder()
		{
			return(ftrholder);
		}
		
		public String getProduct()
		{
			return(product);
		}
		
		public boolean isFast()
		{
			return(full.isFast());
		}
		
		public boolean isScout()
		{
			return(full.isScout());
		}
		
		public short getEWFactors()
		{
			return(full.getEWFactors());
		}
		
		/**
		 * Zero when there is no full Factor; otherwise fighters plus the extra half, such as 4.5.
		 */
		public double getFighterFactors()
		{
			if (full == null) return 0.0;
			return(full.getFighterFactors() + (full.extraHalfFighter ? 0.5 : 0));
		}
		
		public short getHeavyFighterFactors()
		{
			if (full == null) return 0;
			return(full.getHeavyFighterFactor());
		}
		
		public short getCrippledOffensivePotential()
		{
			return(crippled.getOffensivePotential());
		}
		
		public short getCrippledDefensivePotential()
		{
			return(crippled.getDefensivePotential());
		}
		
		public short getCrippledMarineAttacks()
		{
			return(crippled.getMarineAttacks());
		}
		
		public short getCrippledEWFactors()
		{
			return(crippled.getEWFactors());
		}
		
		public double getCrippledFighterFactors()
		{
			return(crippled.getFighterFactors() + (crippled.extraHalfFighter ? 0.5 : 0));
		}
		
		public short getCrippledHeavyFighterFactors()
		{
			return(crippled.getHeavyFighterFactor());
		}
		
		public boolean isFastCrippled()
		{
			return(crippled.isFast());
		}
		
		public boolean isScoutCrippled()
		{
			return(crippled.isScout());
		}	
		
		public boolean isMauler()
		{
			return(mauler);
		}
		
		public boolean isDroneBombardmentShip()
		{
			return(droneBombardmentShip);
		}
		
		public boolean isShip()
		{
			return(ship);
		}
		
		public boolean isPod()
		{
			return(pod);
		}
		
		public int getShipEquivalents()
		{
			return(shipEquivalents);
		}
        
        /**
         * Writes front, back and destroyed counter images, named from the designator plus
         * "front.gif", "back.gif" and "dest.gif", into a subdirectory named after the race.
         * File.mkdir creates only that last directory, so baseDir must already exist. Exceptions
         * are swallowed, so a failing image leaves the later ones unwritten. The designator must
         * not be null.
         */
        public void createCounters(String baseDir, int counterSize)
        {
            String race = getRace();
            String desig = getDesignator();
            
            // spell out '+' in the file name
            desig = desig.replace("+","plus");
            
			String fullDir = baseDir+"/"+race;
			
			File f = new File(fullDir);
				
			if (f.exists() == false)
			{
				f.mkdir();
			}
            
            try
            {
                if (full != null)
                {
                    createShipCounter(fullDir+"/"+desig+"front.gif",counterSize,full);
                }
                
                if (crippled != null)
                {
                    createCrippledCounter(fullDir+"/"+desig+"back.gif",counterSize, crippled);
                }
                
                createDestroyedCounter(fullDir+"/"+desig+"dest.gif",counterSize);
            }
            catch (Exception e)
            {
                ;
            }
        }
        
        public void createShipCounter(String name, int counterSize, Factor f)
        {
            FNECounterCreator cCreator = new FNECounterCreator();
            
            cCreator.saveShipCounter(name,counterSize,getCounterForeColor(),getCounterBackColor(),getDesignator(),f.getCounterLine2(),f.getCounterLine3());
        }
        
        public void createCrippledCounter(String name, int counterSize, Factor f)
        {
            FNECounterCreator cCreator = new FNECounterCreator();
            
            cCreator.saveCrippledCounter(name,counterSize,getCounterForeColor(),getCounterBackColor(),getDesignator(),f.getCounterLine2(),f.getCounterLine3());
        }
        
        public void createDestroyedCounter(String name, int counterSize)
        {
            FNECounterCreator cCreator = new FNECounterCreator();
            
            // The destroyed counter's text is salvage in Double.toString form, so 2.5 gives "2.5"
            // and 3 gives "3.0".
            cCreator.saveDestroyedCounter(name,counterSize,getCounterForeColor(),getCounterBackColor(),getDesignator(),(""+salvage));
        }
        
        public Color getCounterForeColor()
        {
            return(getColorRace(this.getRace(),true));
        }
        
        public Color getCounterBackColor()
        {
            return(getColorRace(this.getRace(),false));
        }
        
        /**
         * Picks the foreground and background colours by case-insensitive race name, falling back
         * to blue on white for any other race; race must not be null. The tests are separate ifs,
         * but the names are all different, so at most one applies.
         */
        public static Color getColorRace(String race, boolean fore)
        {
            Color forecolor = Color.BLUE;
            Color backcolor = Color.WHITE;	
            
            if (race.equalsIgnoreCase("FEDERATION"))
            {
                forecolor = Color.BLACK;
                backcolor = new Color(0,128,255);
            }
            
            if (race.equalsIgnoreCase("KLINGON"))
            {
                forecolor = Color.WHITE;
                backcolor = Color.BLACK;
            }
            
            if (race.equalsIgnoreCase("ROMULAN"))
            {
                forecolor = Color.BLACK;
                backcolor = Color.RED;
            }
            
            if (race.equalsIgnoreCase("KZINTI"))
            {
                forecolor = Color.BLACK;
                backcolor = Color.WHITE;
            }
            
            if (race.equalsIgnoreCase("GORN"))
            {
                forecolor = Color.RED;
                backcolor = Color.WHITE;
            }
            
            if (race.equalsIgnoreCase("ORION"))
            {
                forecolor = Color.WHITE;
                backcolor = Color.BLUE;
            }
            
            if (race.equalsIgnoreCase("THOLIAN"))
            {
                forecolor = Color.WHITE;
                backcolor = Color.RED;
            }
            
            if (race.equalsIgnoreCase("HYDRAN"))
            {
                forecolor = Color.WHITE;
                backcolor = new Color(0,160,64);
            }
            
            if (race.equalsIgnoreCase("LYRAN"))
            {
                forecolor = new Color(0,128,0);
                backcolor = Color.YELLOW;
                
            }
            
            if (race.equalsIgnoreCase("ISC"))
            {
                forecolor = Color.BLACK;
                backcolor = Color.YELLOW;
            }		
            
            return(fore ? forecolor: backcolor);
        }
    }
	
	/** A test method for the sit */
	public static void main(String[] args)
	{
		// The first argument picks one of three modes. -dumpxml loads the chart named by args[1],
		// lists fast entries and writes XML to args[2]. -load loads the chart named by args[1] and
		// lists every entry. Anything else treats args[0] as a raw chart and writes a rewritten
		// copy to args[1]. The -dumpxml mode swallows errors without a message.
		if ("-dumpxml".equals(args[0]))
		{
			try
			{
				File f = new File(args[1]);
				String saveFileName = args[2];
				
				loadMasterShipChart(f.getName(), f.getParent(), false);
				
				for(int i=0; i < sit.getEntries().size(); i++)
				{
					Entry e = (Entry)sit.getEntries().get(i);
					
					// Entries whose full Factor has the fast flag are printed as race and
					// designator before the XML is written.
					if (e.full.fast == true)
					{
						System.out.println(e.race+","+e.designator);
					}
				}
				
				dumpSitXml(saveFileName);
			}
			catch (Exception e)
			{
			}
			return;
		}
	
		if ("-load".equals(args[0]))
		{
			File f = new File(args[1]);
			try
			{
				loadMasterShipChart(f.getName(), f.getParent(), false);
				ShipInfoTable.Entry e;
				e = getShipInfoTable().getEntry("Klingon","D5");
				
				Vector v = getShipInfoTable().getAllEntries();
				
				for(int i=0; i < v.size(); i++)
				{
					e = (ShipInfoTable.Entry)v.elementAt(i);
					
					System.out.println("Race = "+e.getRace()+" Designator = ["+e.getDesignator()+"]");
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
			
			return;
		}
		
		try
		{
			DelimitedFile shipFileIn;
			PrintWriter shipFileOut;
			
			// Each raw row is rewritten to nine columns taken from raw columns 0, 2 and 4 to 10,
			// with factors, availability and both cost columns passed through the converters
			// below.
			shipFileIn = new DelimitedFile(args[0],",",false, false);
			shipFileOut = new PrintWriter(new FileOutputStream(args[1]));
			
			shipFileIn.readFile();
			
			for (int i = 0; i < shipFileIn.getRowCount(); i++)
			{
				DelimitedLine shipLine = shipFileIn.getRow(i);

				shipFileOut.print(shipLine.elementAt(0));
				shipFileOut.print(',');
				shipFileOut.print(processFactors(shipLine.elementAt(2)));
				shipFileOut.print(',');
				shipFileOut.print(shipLine.elementAt(4));
				shipFileOut.print(',');
				shipFileOut.print(processDateAvail(shipLine.elementAt(5)));
				shipFileOut.print(',');
				shipFileOut.print(shipLine.elementAt(6));
				shipFileOut.print(',');
				shipFileOut.print(processConversionCost(shipLine.elementAt(7)));
				shipFileOut.print(',');
				shipFileOut.print(processBuildCost(shipLine.elementAt(8)));
				shipFileOut.print(',');
				shipFileOut.print(shipLine.elementAt(9));
				shipFileOut.print(',');
				// double quotes for Notes using commas
				shipFileOut.print('"');
				shipFileOut.print(shipLine.elementAt(10));
				shipFileOut.print('"');

				shipFileOut.println();
			}
			
			shipFileOut.flush();
			shipFileOut.close();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	/**
	 * Rewrites raw factor markers into single characters: 'u' becomes '*', 'n' becomes '#', 's'
	 * becomes '^', and "; " becomes '+'. '*' and '#' are the symbols Factor.processString counts
	 * as EW factors and carrier escort. Each letter followed by a space is replaced first, so that
	 * space goes with it.
	 */
	protected static String processFactors(String value)
	{
		String result = Util.replaceString(value,"u ","*");
		result = Util.replaceString(result,"u","*");
		result = Util.replaceString(result,"s ","^");
		result = Util.replaceString(result,"s","^");
		// "None" contains an 'n', so it is held as "NA" while 'n' is replaced and then restored;
		// otherwise it would come out as "No#e".
		result = Util.replaceString(result,"None","NA");
		result = Util.replaceString(result,"n ","#");
		result = Util.replaceString(result,"n","#");
		// Return None back to original
		result = Util.replaceString(result,"NA","None");
		// change '; ' to '+'
		result = Util.replaceString(result,"; ","+");
		
		return(result);
	}
	
	/**
	 * A leading '-' makes the value parenthesised, so "-170" gives "(170)" and nothing else is
	 * changed. Otherwise a leading 'Y' is dropped, so "Y170" gives "170", and the text "
	 * orSee(502.73)" is removed.
	 */
	protected static String processDateAvail(String  value)
	{
		if (value.startsWith("-"))
		{
			return("("+value.substring(1)+")");
		}
		
		if (value.startsWith("Y"))
		{
			value = value.substring(1);
		}
		
		String result = Util.replaceString(value," orSee(502.73)","");
				
		return(result);
	}
	
	/**
	 * Turns raw conversion text into the '|' and '/' form convertCosts splits. Each "From " starts
	 * a new '|' token, " or " joins alternatives with '/', and the leading '|' left by the first
	 * "From " is removed. Every 'W' and the listed filler phrases are deleted, so "From F5 or F6:
	 * 3" becomes "F5/F6: 3".
	 */
	protected static String processConversionCost(String  value)
	{
		String result = Util.replaceString(value,"From ","|");
		result = Util.replaceString(result,"W","");
		result = Util.replaceString(result,"(Save Fighters)","");
		result = Util.replaceString(result,"in AO.","");
		result = Util.replaceString(result,"inAO.","");
		result = Util.replaceString(result,"See ","");
		result = Util.replaceString(result," or ","/");
		
		if (result.startsWith("|"))
		{
			result = result.substring(1);
		}
		// make sure any extra commas are replaced
		return(result.replace(',',';'));
	}
	
	/**
	 * Rewrites raw build-cost text into the same form. "Sub for " is replaced before "Sub " so no
	 * stray "for" is left behind. "See 318.31" becomes the rule form "(318.31)" before the general
	 * "See " removal runs. "Cost = " becomes "Cost:", and "D6/7" is expanded to "D6/D7" so that
	 * convertCosts sees two whole designators.
	 */
	protected static String processBuildCost(String  value)
	{
		String result = Util.replaceString(value, "For ","");
		result = Util.replaceString(result,"Sub for ","|");
		result = Util.replaceString(result,"Sub ","|");
		result = Util.replaceString(result,"W","");
		result = Util.replaceString(result,"in AO.","");
		result = Util.replaceString(result,"inAO.","");
		result = Util.replaceString(result,"See 318.31","(318.31)");
		result = Util.replaceString(result,"See ","");
		result = Util.replaceString(result,"Cost = ","Cost:");
		result = Util.replaceString(result,"D6/7","D6/D7");
		result = Util.replaceString(result," or ","/");
		
		if (result.startsWith("|"))
		{
			result = result.substring(1);
		}
		// make sure any extra commas are replaced
		return(result.replace(',',';'));
	}
}
