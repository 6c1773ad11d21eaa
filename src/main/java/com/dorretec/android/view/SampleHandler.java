/*
 * Collects the text of known ad-description XML elements during a SAX parse and hands each value
 * to the AdView. startElement raises the flag for a recognized element. characters appends
 * incoming text to the buffer of the first raised flag. endElement lowers that flag and passes the
 * trimmed buffer to the matching AdView Add method. When the document ends it may ask the AdView
 * to save the image, then signals completion. The flags and buffers are state shared across these
 * callbacks, and nothing in this class empties a buffer, so text from every occurrence of an
 * element accumulates in its one buffer.
 */
package com.dorretec.android.view;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SampleHandler extends DefaultHandler{
	 
    //=========================================================== 
    // Fields 
    //=========================================================== 
 
    private boolean isFileXml = false;
    /**
     * One flag per recognized element, true from its start tag to its end tag; characters uses
     * them to pick which buffer receives text, so a flag left true would route later text into the
     * wrong field.
     */
    private boolean hasversion                 = false; 
    private boolean hasrotatetime              = false; 
    private boolean hasadsno                   = false; 
    private boolean hasimgno                   = false; 
    private boolean hasimgpath                 = false;
    private boolean hasimpsurl                 = false;
    private boolean hasclickurl                = false; 
    private boolean hasrandingurl                 = false; 
    private boolean hasclicktype               = false; 
    private boolean hasinterstitial            = false; 
    private boolean hasfilename                = false; 
    private boolean hasenddatetime             = false; 
    private boolean hasadtype                  = false;
    private boolean hashouse                   = false;
    private boolean hastexttitle               = false;
    private boolean hastextcontent             = false;
    private boolean hastextcolor               = false; 
    private boolean hasiconpath                = false;
    private boolean hasiconfile                = false; 
    private boolean haserrorcode               = false; 
 
 
    /**
     * Text accumulated for each element, paired one-to-one with the flags above; appending is
     * needed because SAX may deliver an element's text in several characters calls, and endElement
     * reads a buffer only once the element closes.
     */
    private StringBuffer version    = new StringBuffer();
    private StringBuffer rotatetime = new StringBuffer();
    private StringBuffer adsno      = new StringBuffer();
    private StringBuffer imgno      = new StringBuffer();
    private StringBuffer imgpath    = new StringBuffer(); 
    private StringBuffer impsurl    = new StringBuffer();
    private StringBuffer clickurl   = new StringBuffer(); 
    private StringBuffer randingurl   = new StringBuffer(); 
    private StringBuffer clicktype  = new StringBuffer(); 
    private StringBuffer interstitial = new StringBuffer(); 
    private StringBuffer filename   = new StringBuffer(); 
    private StringBuffer enddatetime= new StringBuffer(); 
    private StringBuffer adtype     = new StringBuffer();
    private StringBuffer house      = new StringBuffer();
    private StringBuffer texttitle  = new StringBuffer();
    private StringBuffer textcontent= new StringBuffer();
    private StringBuffer textcolor  = new StringBuffer(); 
    private StringBuffer iconpath   = new StringBuffer();
    private StringBuffer iconfile   = new StringBuffer(); 
    private StringBuffer errorcode  = new StringBuffer(); 
 
    /**
     * Receiver of every parsed value and of the end-of-document calls; it is used from the first
     * endElement onward, so it must be set before parsing starts.
     */
    private AdView adView; 
    //=========================================================== 
    // Constructors 
    //=========================================================== 
    public SampleHandler(AdView adView) {
    	super();
    	this.adView = adView;
    }

    /**
     * Read only in endDocument: true skips the image save there, false lets it run when an image
     * path was parsed, so this must be set before the parse reaches the end of the document.
     */
    public void SetXMLFileMode(boolean isFile){
    	isFileXml = isFile;
    }
 
    @Override 
    public void startElement(String uri, String localName, String qName,Attributes atts) { 
    	// Each test is a separate if rather than an else-if chain, but the names are distinct, so
    	// at most one flag is raised per tag; unknown names raise none, and flags of enclosing
    	// elements stay raised, which matters for the priority order in characters.
    	if (localName.equals("version")) { 
            hasversion = true; 
        } 
  
        if (localName.equals("rotatetime")) { 
            hasrotatetime = true; 
        } 
         
        // XML names with underscores map to fields without them, e.g. ads_no sets hasadsno.
        if (localName.equals("ads_no")) { 
            hasadsno = true; 
        } 
         
        if (localName.equals("img_no")) { 
            hasimgno = true; 
        } 
         
        if (localName.equals("img_path")) { 
            hasimgpath = true; 
        } 
           
        if (localName.equals("imps_url")) { 
            hasimpsurl = true; 
        } 
         
        if (localName.equals("click_url")) { 
            hasclickurl = true; 
        } 
        
        if (localName.equals("randing_url")) { 
            hasrandingurl = true; 
        } 
         
        // The click_action_type element feeds the clicktype flag and buffer.
        if (localName.equals("click_action_type")) { 
            hasclicktype = true; 
        } 
          
        if (localName.equals("interstitial")) { 
            hasinterstitial = true; 
        } 
         
        if (localName.equals("filename")) { 
            hasfilename = true; 
        } 
         
        if (localName.equals("end_datetime")) { 
            hasenddatetime = true; 
        } 
         
        if (localName.equals("ad_type")) { 
            hasadtype = true;
        } 
         
        if (localName.equals("house")) { 
            hashouse = true; 
        } 
        
        if (localName.equals("text_title")) { 
            hastexttitle = true; 
        } 
        
        if (localName.equals("text_content")) { 
            hastextcontent = true; 
        } 
        
        if (localName.equals("text_color")) { 
            hastextcolor = true; 
        } 
         
        if (localName.equals("icon_path")) { 
            hasiconpath = true; 
        } 
         
        if (localName.equals("icon_file")) { 
            hasiconfile = true; 
        } 
         
        if (localName.equals("error_code")) { 
            haserrorcode = true; 
        } 
    }
     
    @Override 
    public void endElement(String uri, String localName, String qName) { 
        // Only the first matching name is handled; an end tag of an unknown element changes
        // nothing and reports nothing. Example: buffer text "  30 " for rotatetime reaches
        // AddRotatetime as "30".
        if (localName.equals("version")) { 
            // Lowering the flag stops text that follows this end tag from landing in this buffer.
            hasversion = false;
            adView.AddVersion(version.toString().trim());
        }
        else if (localName.equals("rotatetime")) { 
            hasrotatetime = false; 
            adView.AddRotatetime(rotatetime.toString().trim());
        }
        else if (localName.equals("ads_no")) { 
            hasadsno = false; 
            adView.AddAdsno(adsno.toString().trim());
        }
        else if (localName.equals("img_no")) { 
            hasimgno = false; 
            adView.AddImgno(imgno.toString().trim());
        }
        else if (localName.equals("img_path")) { 
            hasimgpath = false; 
            adView.AddImgpath(imgpath.toString().trim());
        }
        else if (localName.equals("imps_url")) { 
            hasimpsurl = false; 
            adView.AddImpsurl(impsurl.toString().trim());
        }
        else if (localName.equals("click_url")) { 
            hasclickurl = false;
            adView.AddClickurl(clickurl.toString().trim());
        }
        else if (localName.equals("randing_url")) { 
            hasrandingurl = false;
            adView.AddRandingurl(randingurl.toString().trim());
        }
        else if (localName.equals("click_action_type")) { 
            hasclicktype = false; 
            adView.AddClicktype(clicktype.toString().trim());
        }
        else if (localName.equals("interstitial")) { 
            hasinterstitial = false;
            adView.AddInterstitial(interstitial.toString().trim());
        }
        else if (localName.equals("filename")) { 
            hasfilename = false; 
            adView.AddFilename(filename.toString().trim());
        }
        else if (localName.equals("end_datetime")) { 
            hasenddatetime = false;
            adView.AddEnddatetime(enddatetime.toString().trim());
        }
        else if (localName.equals("ad_type")) { 
            hasadtype = false; 
            adView.AddAdType(adtype.toString().trim());
        }
        else if (localName.equals("house")) { 
            hashouse = false;
            adView.AddHouse(house.toString().trim());
        }
        else if (localName.equals("text_title")) { 
            hastexttitle = false;
            adView.AddTextTitle(texttitle.toString().trim());
        }
        else if (localName.equals("text_content")) { 
            hastextcontent = false; 
            adView.AddTextContent(textcontent.toString().trim());
        }
        else if (localName.equals("text_color")) { 
            hastextcolor = false; 
            adView.AddTextColor(textcolor.toString().trim());
        }
        else if (localName.equals("icon_path")) { 
            hasiconpath = false; 
            adView.AddIconPath(iconpath.toString().trim());
        }
        else if (localName.equals("icon_file")) { 
            hasiconfile = false; 
            adView.AddIconfile(iconfile.toString().trim());
        }
        else if (localName.equals("error_code")) { 
            haserrorcode = false; 
            adView.AddErrorCode(errorcode.toString().trim());
        }
    }

    @Override 
    public void characters(char ch[], int start, int length) { 
        // The else-if chain gives priority in field order: if version and a nested rotatetime are
        // both open, text goes to version only. Text outside every known element, such as
        // whitespace between tags, is dropped.
        if (hasversion) {
    	    // The slice ch[start, start+length) is copied and appended; the parser may reuse ch
    	    // after the call returns, so only the copied characters stay valid.
    	    StringBuffer strtmp = new StringBuffer();
    	    strtmp.delete(0, strtmp.length());
    	    strtmp.append(ch,start,length);
    	    version.append(strtmp); 
        }else if (hasrotatetime) {
    	    StringBuffer strtmp = new StringBuffer();
    	    strtmp.delete(0, strtmp.length());
    	    strtmp.append(ch,start,length);
    	    rotatetime.append(strtmp); 
        }else if (hasadsno) { 
    	    StringBuffer strtmp = new StringBuffer();
    	    strtmp.delete(0, strtmp.length());
    	    strtmp.append(ch,start,length);
    	    adsno.append(strtmp); 
        }else if (hasimgno) { 
    	    StringBuffer strtmp = new StringBuffer();
    	    strtmp.delete(0, strtmp.length());
    	    strtmp.append(ch,start,length);
    	    imgno.append(strtmp); 
        }else if (hasimgpath) { 
    	    StringBuffer strtmp = new StringBuffer();
    	    strtmp.delete(0, strtmp.length());
    	    strtmp.append(ch,start,length);
    	    imgpath.append(strtmp); 
        }else if (hasimpsurl) { 
    	    StringBuffer strtmp = new StringBuffer();
    	    strtmp.delete(0, strtmp.length());
    	    strtmp.append(ch,start,length);
    	    impsurl.append(strtmp); 
        }else if (hasclickurl) { 
    	    StringBuffer strtmp = new StringBuffer();
    	    strtmp.delete(0, strtmp.length());
    	    strtmp.append(ch,start,length);
    	    clickurl.append(strtmp); 
        }else if (hasrandingurl) { 
    	    StringBuffer strtmp = new StringBuffer();
    	    strtmp.delete(0, strtmp.length());
    	    strtmp.append(ch,start,length);
    	    randingurl.append(strtmp); 
        }else if (hasclicktype) { 
    	    StringBuffer strtmp = new StringBuffer();
    	    strtmp.delete(0, strtmp.length());
    	    strtmp.append(ch,start,length);
    	    clicktype.append(strtmp); 
        }else if (hasinterstitial) { 
    	    StringBuffer strtmp = new StringBuffer();
    	    strtmp.delete(0, strtmp.length());
    	    strtmp.append(ch,start,length);
    	    interstitial.append(strtmp); 
        }else if (hasfilename) { 
    	    StringBuffer strtmp = new StringBuffer();
    	    strtmp.delete(0, strtmp.length());
    	    strtmp.append(ch,start,length);
    	    filename.append(strtmp); 
        }else if (hasenddatetime) { 
    	    StringBuffer strtmp = new StringBuffer();
    	    strtmp.delete(0, strtmp.length());
    	    strtmp.append(ch,start,length);
    	    enddatetime.append(strtmp); 
        }else if (hasadtype) { 
    	    StringBuffer strtmp = new StringBuffer();
    	    strtmp.delete(0, strtmp.length());
    	    strtmp.append(ch,start,length);
    	    adtype.append(strtmp); 
        }else if (hashouse) { 
    	    StringBuffer strtmp = new StringBuffer();
    	    strtmp.delete(0, strtmp.length());
    	    strtmp.append(ch,start,length);
    	    house.append(strtmp); 
        }else if (hastexttitle) { 
    	    StringBuffer strtmp = new StringBuffer();
    	    strtmp.delete(0, strtmp.length());
    	    strtmp.append(ch,start,length);
    	    texttitle.append(strtmp); 
        }else if (hastextcontent) { 
    	    StringBuffer strtmp = new StringBuffer();
    	    strtmp.delete(0, strtmp.length());
    	    strtmp.append(ch,start,length);
    	    textcontent.append(strtmp); 
        }else if (hastextcolor) { 
    	    StringBuffer strtmp = new StringBuffer();
    	    strtmp.delete(0, strtmp.length());
    	    strtmp.append(ch,start,length);
    	    textcolor.append(strtmp); 
        }else if (hasiconpath) { 
    	    StringBuffer strtmp = new StringBuffer();
    	    strtmp.delete(0, strtmp.length());
    	    strtmp.append(ch,start,length);
    	    iconpath.append(strtmp); 
        }else if (hasiconfile) { 
    	    StringBuffer strtmp = new StringBuffer();
    	    strtmp.delete(0, strtmp.length());
    	    strtmp.append(ch,start,length);
    	    iconfile.append(strtmp); 
        }else if (haserrorcode) { 
    	    StringBuffer strtmp = new StringBuffer();
    	    strtmp.delete(0, strtmp.length());
    	    strtmp.append(ch,start,length);
    	    errorcode.append(strtmp); 
        }
     } 

    @Override 
    public void endDocument() { 
    	// In file mode the image save is skipped entirely; otherwise it runs only when img_path
    	// yielded non-blank text.
    	if(isFileXml == false){
    		// A blank path such as "   " trims to length 0 and skips the save, while "/a/b.png "
    		// passes as "/a/b.png" together with the trimmed filename, which is empty when no
    		// filename element appeared.
    		if(imgpath.toString() != null && imgpath.toString().trim().length() > 0){
        		// trimmed as in endElement
        		adView.ImageFileSave(imgpath.toString().trim(),filename.toString().trim());
        	}
    	}
       
    	// Called in every case, after all Add calls and after any image save, so the AdView can
    	// treat it as the last callback of the parse.
    	adView.EndOperator();
    } 
}
