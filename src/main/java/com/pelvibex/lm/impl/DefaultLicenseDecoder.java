/*
 * Turns a license key string into a populated LicenseKey by reversing a text encoding that stores
 * six bits in each character. decodeLicenseKey picks characters from fixed positions and decodes
 * them through convertMungeStringToInt24 and convertMungeStringToInt. It then unpacks two
 * interleaved ints with deMungeTwoInts and slices fields out of the results with bit masks. The
 * 24-bit decode must run first, because it stores a table selector in the mode field that every
 * later six-character decode in that call reads. The encode helpers and mungeTwoInts build the
 * same forms in the other direction, and the overloads taking a version switch to a second,
 * shuffled set of character tables for versions 4 to 6.
 */
package com.pelvibex.lm.impl;

import com.pelvibex.lm.api.ComponentInfo;
import com.pelvibex.lm.api.ILicenseDecoder;
import com.pelvibex.lm.api.InstanceInfo;
import com.pelvibex.lm.api.LicenseKey;
import com.pelvibex.lm.api.ProductComponents;
import com.pelvibex.lm.api.ProductFeatures;

import java.util.ArrayList;
import java.util.Date;

/**
 * The only field is mode, which decodeLicenseKey has overwritten through the 24-bit decode before
 * any step that reads it.
 */
public class DefaultLicenseDecoder implements ILicenseDecoder
{

	/**
	 * Package-private, so code outside this package cannot call it directly.
	 */
	DefaultLicenseDecoder() {
    }

    /**
     * Returns null when the key is too short, otherwise a LicenseKey built from three mandatory
     * groups in characters 0 to 19 and optional sections from index 21 on. A key of exactly 20
     * characters still yields a result, with the product ID unset, no issue date and no component
     * list. A checksum mismatch is recorded on the result rather than causing a null return.
     */
    public LicenseKey decodeLicenseKey( String szLicenseKey )
    {
        // Index 19 is the highest fixed position read below, so 20 characters is the minimum that
        // keeps every charAt in range.
        if( szLicenseKey == null || szLicenseKey.length() < 20 )
            return null;

        LicenseKey licence = new LicenseKey();

        // The characters at 2, 6, 12, 13 and 17 are gathered into one string, and their order here
        // becomes positions 0 to 4 for the 24-bit decoder, so the key character at index 6 is the
        // one that picks the table.
        StringBuffer buffer = new StringBuffer();
        buffer.append( szLicenseKey.charAt( 2 ) );
        buffer.append( szLicenseKey.charAt( 6 ) );
        buffer.append( szLicenseKey.charAt( 12 ) );
        buffer.append( szLicenseKey.charAt( 13 ) );
        buffer.append( szLicenseKey.charAt( 17 ) );
        // Must run before the two decodes below because it sets the mode field they pass as the
        // table selector; moved after them, those groups would be decoded with the selector left
        // from the previous call.
        int encodedEchoIPBits = convertMungeStringToInt24( buffer.toString() );
        buffer = new StringBuffer();
        buffer.append( szLicenseKey.charAt( 5 ) );
        buffer.append( szLicenseKey.charAt( 3 ) );
        buffer.append( szLicenseKey.charAt( 7 ) );
        buffer.append( szLicenseKey.charAt( 10 ) );
        buffer.append( szLicenseKey.charAt( 15 ) );
        buffer.append( szLicenseKey.charAt( 18 ) );
        // One half of an interleaved pair; despite its name this value is handed to deMungeTwoInts
        // below and only holds the IP address after that call.
        int encodedIPAddress = convertMungeStringToInt( buffer.toString(), mode );
        buffer = new StringBuffer();
        buffer.append( szLicenseKey.charAt( 1 ) );
        buffer.append( szLicenseKey.charAt( 0 ) );
        buffer.append( szLicenseKey.charAt( 8 ) );
        buffer.append( szLicenseKey.charAt( 11 ) );
        buffer.append( szLicenseKey.charAt( 16 ) );
        buffer.append( szLicenseKey.charAt( 19 ) );
        // The other half of the pair, taken from characters 1, 0, 8, 11, 16 and 19 in that order.
        int mungedTwoints = convertMungeStringToInt( buffer.toString(), mode );
        int encodedExpDateBits = 0;
        // Characters 21 to 26 hold the value from which the product ID is derived; index 20 is
        // skipped, and a key shorter than 27 leaves the value 0.
        if( szLicenseKey.length() >= 21 + 6 )
        {
            buffer = new StringBuffer();
            buffer.append( szLicenseKey.substring( 21, 21 + 6 ) );
            encodedExpDateBits = convertMungeStringToInt( buffer.toString(), mode );
        }
        int encodedDateBits = 0;
        // The test requires 34 characters, matching the end of the substring 28 to 34, which holds
        // the issue date as a day count; index 27 is skipped.
        if( szLicenseKey.length() >= 22 + 12 )
        {
            buffer = new StringBuffer();
            buffer.append( szLicenseKey.substring( 28, 28 + 6 ) );
            encodedDateBits = convertMungeStringToInt( buffer.toString(), mode );
        }
        // Converts the day count to milliseconds since the epoch: 10000 days gives 864,000,000,000
        // ms.
        long lDiff = encodedDateBits * 24 * 60 * 60 * 1000L;
        Date date = null;
        // A zero or absent day count leaves the issued date null instead of the epoch.
        if( lDiff > 0 )
            date = new Date( lDiff );
        licence.setIssuedDate( date );
        // The component section starts at 35, one separator after the date group, and holds
        // m_iMaxNoOfCombinedComponentInstancesInts six-character groups with one separator between
        // neighbours; with two groups it spans 35 to 48. A key that stops short of the end gets no
        // component list at all, not a partial one.
        int componentsMungedIntsStart = 22 + 13;
        int componentsMungedIntsEnd = componentsMungedIntsStart + ComponentInfo.m_iMaxNoOfCombinedComponentInstancesInts * 6 +
                (ComponentInfo.m_iMaxNoOfCombinedComponentInstancesInts
                - 1);
        ArrayList componentInstanceIntList = null;
        if( szLicenseKey.length() >= componentsMungedIntsEnd )
        {
            buffer = new StringBuffer();
            buffer.append( szLicenseKey.substring( componentsMungedIntsStart, componentsMungedIntsEnd ) );
            componentInstanceIntList = getCombinedProductComponentInstancesIntList( buffer.toString() );
        }
        // Un-interleaves the pair: n1 becomes the host-byte-order IP address and n2 the packed
        // word whose top 10 bits give the day count and whose low 22 bits give the feature mask.
        Result demunged = deMungeTwoInts( mungedTwoints, encodedIPAddress );
        encodedIPAddress = demunged.n1;
        int nNo1 = demunged.n2;
        // For example, nNo1 of 0x00C00005 gives a days field of 3 here and a feature mask of 5
        // below.
        int daysMask = ( nNo1 & 0xFFC00000 ) >> 22;
        licence.setNoOfDays( daysMask );
        int productMask = ( nNo1 & 0x3FFFFF );
        licence.setProductFeatureMask( productMask );
        //Get the extracted values
        int noOfDests = encodedEchoIPBits & 0x3f;
        // Layout of the 30-bit group: bits 0 to 5 destinations, 8 to 13 connections, 14 to 18
        // product type, 19 to 23 CPU count and 24 to 29 checksum; bits 6 and 7 are used only as
        // the table selector.
        licence.setNoOfDestinations( noOfDests );
        int noOfConns = ( encodedEchoIPBits & 0x3f00 ) >> 8;
        licence.setNoOfConnections( noOfConns );
        // Five bits, 0 to 31; the raw value is subtracted from the product ID below before it is
        // bucketed into a type.
        int productTypeBits = ( encodedEchoIPBits & 0x7C000 ) >> 14;
        int productId = encodedExpDateBits;
        // The product ID is stored as its true value plus the raw type bits, so an expiry-group
        // value of 1007 with type bits 7 gives ID 1000. When that group is 0, the ID stays 0 and
        // setProductID is not called, yet 0 is still used for the component and feature lookups.
        if( encodedExpDateBits != 0 )
        {
            productId = encodedExpDateBits - productTypeBits;
            licence.setProductID( productId );
        }
        // Components are attached only when the key carried the component section; the catalogue
        // entry for the product receives the decoded list, and a missing catalogue entry still
        // leaves the list set on the licence.
        if( componentInstanceIntList != null && componentInstanceIntList.size() > 0 )
        {
            ArrayList componentInfoList = extractProductComponentInstances( productId, componentInstanceIntList );
            ProductComponents components = ProductComponents.getProductComponents( productId );
            if( components != null )
                components.setComponentInfoList( componentInfoList );
            licence.setProductComponents( components );
            licence.setComponentInfoList( componentInfoList );
        }
        // The feature set found for the product is given the mask from nNo1; when there is no
        // entry, setProductFeatures is not called.
        ProductFeatures productFeatures = ProductFeatures.getProductFeatures( productId );
        if( productFeatures != null )
        {
            productFeatures.setProductFeatureMask( productMask );
            licence.setProductFeatures( productFeatures );
        }
        // For example, 7 becomes 2; values 0 and 27 to 31 match no branch and are stored
        // unchanged.
        if( productTypeBits >= 1 && productTypeBits <= 2 )
            productTypeBits = 0;
        else if( productTypeBits >= 3 && productTypeBits <= 4 )
            productTypeBits = 1;
        else if( productTypeBits >= 5 && productTypeBits <= 15 )
            productTypeBits = 2;
        else if( productTypeBits >= 16 && productTypeBits <= 26 )
            productTypeBits = 3;

        licence.setType( productTypeBits );
        int noOfCPUs = ( encodedEchoIPBits & 0xF80000 ) >> 19;
        licence.setNoOfCPUs( noOfCPUs );
        // The group is masked to bits 0 to 23, so the checksum field itself is left out. Each term
        // is a remainder by 21 made non-negative, so the sum lies in 0 to 60 and fits the 6-bit
        // field. For example, group bits 100, IP 44 and nNo1 25 give 16 + 2 + 4 = 22. The IP used
        // is the demunged one, so the check also covers the result of deMungeTwoInts.
        int expectedChkSum = Math.abs( ( encodedEchoIPBits & 0xFFFFFF ) % 21 ) + Math.abs( encodedIPAddress % 21 ) + Math.abs( nNo1 % 21 );
        int encodedChkSum = ( encodedEchoIPBits & 0x3F000000 ) >> 24;
        if( encodedChkSum != expectedChkSum )
            licence.checksumPassed( false );
        else licence.checksumPassed( true );
        // The dotted-string form is set only when the licence is not host-name bound and the value
        // is not -1, while the raw host-byte-order int on the next statement is stored in every
        // case.
        if( !licence.isBoundToHostName() && encodedIPAddress != -1 )
        {
            String szIPAddress = LicenseUtils.getHostAddress( encodedIPAddress );
            licence.setIPAddress( szIPAddress );
        }
        licence.setIPAddressHBO( encodedIPAddress );
        return licence;
    }

    /**
     * Splits the component section into m_iMaxNoOfCombinedComponentInstancesInts groups and
     * decodes each with the current mode, so it must run after the 24-bit decode. The caller
     * passes exactly the slice of that length; a shorter string would make substring throw.
     */
    ArrayList getCombinedProductComponentInstancesIntList( String mungedStr )
    {
        ArrayList componentInstIntList = new ArrayList();
        for( int i = 0; i < ComponentInfo.m_iMaxNoOfCombinedComponentInstancesInts; ++i )
        {
            // Each group is 6 characters plus one separator, so group 0 starts at 0, group 1 at 7
            // and group 2 at 14.
            int intStart = i * 6 + i;
            String szComponentInstInt = mungedStr.substring( intStart, intStart + 6 );
            int componentInstInt = convertMungeStringToInt( szComponentInstInt, mode );
            componentInstIntList.add( new Integer( componentInstInt ) );
        }
        return componentInstIntList;
    }

    /**
     * Maps a 6-bit value 0 to 63 to one key character. The character position passed as loop
     * decides the layout: position 1 always uses the fixed table, and any other position uses one
     * of four tables chosen by index. Values outside 0 to 63 give '\0', or a space in table 0.
     */
    char encodeSpecialAlpha( int i, int index, int loop )
    {
        char cRetVal = '\0';

        // Position 1 stays independent of the selector because the decoder reads the selector out
        // of this very character.
        if( loop == 1 )
        {
            if( i >= 0 && i <= 25 )
            {
                //A to Z
                cRetVal = (char) ( 65 + i ); // i + 'A'
            }
            else if( i >= 26 && i <= 35 )
            {
                //0 to 9
                cRetVal = (char) ( 48 + ( i - 26 ) );
            }
            else if( i == 36 )
            {
                cRetVal = '?';
            }
            else if( i == 37 )
            {
                cRetVal = '@';
            }                                            	
            else if( i >= 38 && i <= 63 )
            {
                //a to z
                cRetVal = (char) ( 97 + ( i - 38 ) );
            }
        }

		//shuffled tables selected by index
        else
        {
            // An index outside 0 to 3 matches no case and returns '\0'.
            switch( index )
            {
                case 0:
                    if( i >= 0 && i <= 9 )
                    {
                        //0 to 9
                        cRetVal = (char) ( 48 + i ); // i + '0'
                    }
                    else if( i >= 10 && i <= 35 )
                    {
                        //a to z
                        cRetVal = (char) ( 97 + ( i - 10 ) );
                    }
                    else if( i == 36 )
                    {
                        cRetVal = '+';
                    }
                    else if( i == 37 )
                    {
                        cRetVal = '*';
                    }
                    else if( i >= 38 && i <= 63 )
                    {
                        //A to Z
                        cRetVal = (char) ( 65 + ( i - 38 ) );
                    }
                    else cRetVal = ( ' ' );

                    break;

                case 1:
                    if( i >= 0 && i <= 25 )
                    {
                        //a to z
						cRetVal = (char) ( 97 + i ); // i + 'a'
                    }
                    else if( i == 26 )
                    {
                        cRetVal = ( '?' );
                    }
                    else if( i >= 27 && i <= 36 )
                    {
                        //0 to 9
                        cRetVal = (char) ( 48 + ( i - 27 ) );
                    }                    	
                    else if( i >= 37 && i <= 62 )
                    {
                        //A to Z
                        cRetVal = (char) ( 65 + ( i - 37 ) );
                    }
                    else if( i == 63 )
                    {
                        cRetVal = ( '@' );
                    }				
                    break;
                // Table 2 uses raw offsets instead of letter arithmetic: 28 plus 69 is 97, so 28
                // maps to 'a', and 54 minus 6 is 48, so 54 maps to '0'.
                case 2:
                    if( i == 0 )
                    {
                        cRetVal = ( '<' ); // < to occupy the zeroth place
                    }
                    else if( i >= 1 && i <= 26 )
                    {
                        //A to Z
                        cRetVal = (char) ( 64 + i ); // 64 is the ASCII value for '@'
                    }
                    else if( i == 27 )
                    {
                        cRetVal = ( ':' );
                    }
                    else if( i >= 28 && i <= 53 )
                    {
                        //a to z
                        cRetVal = (char) ( 69 + i );
                    }
                    else if( i >= 54 && i <= 63 )
                    {
                        //0 to 9
                        cRetVal = (char) ( i - 6 );
                    }

                    break;
                // Table 3: 10 plus 55 is 65, so 10 maps to 'A', and 37 plus 60 is 97, so 37 maps
                // to 'a'.
                case 3:
                    if( i >= 0 && i <= 9 )
                    {
                        //0 to 9
                        cRetVal = (char) ( 48 + i ); // i + '0'
                    }
                    else if( i >= 10 && i <= 35 )
                    {
                        //A to Z
                        cRetVal = (char) ( 55 + ( i ) );
                    }
                    else if( i == 36 )
                    {
                        cRetVal = ( ';' );
                    }
                    else if( i >= 37 && i <= 62 )
                    {
                        //a to z
                        cRetVal = (char) ( 60 + i );
                    }
                    else if( i == 63 )
                    {
                        cRetVal = ( '>' );
                    }

                    break;
            }
        }
        return cRetVal;
    }

    //shuffled tables
    char encodeSpecialAlpha_2( int i, int index, int loop )
    {
        // Same contract as encodeSpecialAlpha, with the same fixed table at position 1 but
        // differently ordered selector tables; the version 4 to 6 overloads call it. For example,
        // value 10 gives '+' in table 0 here but 'a' in table 0 of encodeSpecialAlpha.
        char cRetVal = '\0';

        if( loop == 1 )
        {
            if( i >= 0 && i <= 25 )
            {
                //A to Z
                cRetVal = (char) ( 65 + i ); // i + 'A'
            }
            else if( i >= 26 && i <= 35 )
            {
                //0 to 9
                cRetVal = (char) ( 48 + ( i - 26 ) );
            }
            else if( i == 36 )
            {
                cRetVal = '?';
            }
            else if( i == 37 )
            {
                cRetVal = '@';
            }
            else if( i >= 38 && i <= 63 )
            {
                //a to z
                cRetVal = (char) ( 97 + ( i - 38 ) );
            }
        }

		//shuffled tables selected by index
        else
        {
            switch( index )
            {
                case 0:
                    if( i >= 0 && i <= 9 )
                    {
                        //0 to 9
                        cRetVal = (char) ( 48 + i ); // i + '0'
                    }
                    else if( i == 10 )
                    {
                        cRetVal = '+';
                    }
					
                    else if( i >= 11 && i <= 36 )
                    {
                        //a to z
                        cRetVal = (char) ( 97 + ( i - 11 ) );
                    }
					
                    else if( i >= 37 && i <= 62 )
                    {
                        //A to Z
                        cRetVal = (char) ( 65 + ( i - 37 ) );
                    }
					
                    else if( i == 63 )
                    {
                        cRetVal = '*';
                    }
                    else cRetVal = ( ' ' );
                    break;

                case 1:
                    // Table 1 moves the letters up by one to make room for '?' at 0, so 1 maps to
                    // 'a' (96 + 1).
                    if( i == 0 )
                    {
                        cRetVal = '?';
                    }					
                    else if( i >= 1 && i <= 26 )
                    {
                        //a to z
                        cRetVal = (char) ( 96 + i );
                    }
					
                    else if( i >= 27 && i <= 36 )
                    {
                        //0 to 9
                        cRetVal = (char) ( 48 + ( i - 27 ) );
                    }                    	
                    else if( i >= 37 && i <= 62 )
                    {
                        //A to Z
                        cRetVal = (char) ( 65 + ( i - 37 ) );
                    }					
					
                    else if( i == 63 )
                    {
                        cRetVal = '@';
                    }
                    break;
                case 2:
                    if( i >= 0 && i <= 25 )
                    {
                        //A to Z
                        cRetVal = (char) ( 65 + i ); // 65 is the ASCII value for 'A'
                    }
					
			        else if( i == 26 )
                    {
                        cRetVal = '<'; 
                    }
					
                    else if( i >= 27 && i <= 52 )
                    {
                        //a to z
                        cRetVal = (char) ( 97 + ( i - 27 ) );
                    }
                    else if( i == 53 )
                    {
                        cRetVal = ':';
                    }
                    else if( i >= 54 && i <= 63 )
                    {
                        //0 to 9
                        cRetVal = (char) ( 48 + ( i - 54 ) ); // 48 is the ASCII value for '0'
                    }
					
                    break;
                case 3:
                    // Table 3 places ';' at 0, so the digits run from 1 ('0' is 47 + 1) and the
                    // letters follow.
                    if( i == 0 )
                    {
                        cRetVal = ';';
                    }
                    else if( i >= 1 && i <= 10 )
                    {
                        //0 to 9
                        cRetVal = (char) ( 47 + i );
                    }
					
                    else if( i >= 11 && i <= 36 )
                    {
                        //A to Z
                        cRetVal = (char) ( 54 + ( i ) );
                    }                    	
                    else if( i >= 37 && i <= 62 )
                    {
                        //a to z
                        cRetVal = (char) ( 60 + ( i ) );
                    }					
					
                    else if( i == 63 )
                    {
                        cRetVal = '>';
                    }
                    break;
            }
        }
        return cRetVal;
    }

	//decodes a character of the standard tables
    char decodeSpecialAlpha( char c, int tableSelector, int loop )
    {
        // Inverse lookup for encodeSpecialAlpha: it returns the 6-bit value as a char, so the
        // character literals here stand for numbers, '$' being 36, '%' 37 and '?' 63. Callers
        // shift and add the result as an int.
        char cRetVal = '\0';
        int iArrindex = 0;

        // Position 1 reads the fixed table whatever tableSelector is, matching the encoder.
        if( loop == 1 )
        {
            if( c >= 'a' && c <= 'z' )
            {
                //a to z
                cRetVal = (char) ( c - 97 + 38 );
            }
            else if( c >= '0' && c <= '9' )
            {
                //0 to 9
                cRetVal = (char) ( c - 48 + 26 );
            }
            else if( c == '?' )
            {
                cRetVal = '$';
            }
            else if( c == '@' )
            {
                cRetVal = '%';
            }
            else if( c >= 'A' && c <= 'Z' )
            {
                //A to Z
                cRetVal = (char) ( c - 65 ); // C - 'A'
            }
            else
            {
                cRetVal = '@'; // value of invalid alphabet
            }
        }

        else
        {
            // Any selector other than 0, 1 or 2 falls to the table-3 layout in default.
            switch( tableSelector )
            {
                case 0:
                    if( c >= 'a' && c <= 'z' )
                    {
                        //a to z
                        cRetVal = (char) ( c - 97 + 10 );
                    }
                    else if( c >= '0' && c <= '9' )
                    {
                        //0 to 9
                        cRetVal = (char) ( c - 48 ); // c - '0'
                    }
                    else if( c == '+' )
                    {
                        cRetVal = '$';
                    }
                    else if( c == '*' )
                    {
                        cRetVal = '%';
                    }
                    else if( c >= 'A' && c <= 'Z' )
                    {
                        //A to Z
                        cRetVal = (char) ( c - 65 + 38 );
                    }
					else
                    {
                        cRetVal = '@'; // value of invalid alphabet
                    }
                    break;
                case 1:
                    if( c >= 'a' && c <= 'z' )
                    {
                        //a to z
                        cRetVal = (char) ( c - 97 ); // c - 'a'
                    }
                    else if( c == '?' )
                    {
                        // '\032' is octal for 26, the slot of '?' in table 1.
                        cRetVal = '\032';
                    }
					
                    else if( c >= '0' && c <= '9' )
                    {
                        //0 to 9
                        cRetVal = (char) ( c - 21 );
                    }                    	

                    
                    else if( c >= 'A' && c <= 'Z' )
                    {
                        //A to Z
                        cRetVal = (char) ( c - 28 );
                    }
                    else if( c == '@' )
                    {
                        cRetVal = '?';
                    }
					
                    else
                    {
                        cRetVal = '@'; // value of invalid alphabet
                    }
					
                    break;
				case 2:
                    if( c >= 'a' && c <= 'z' )
                    {
                        //a to z
                        cRetVal = (char) ( c - 69 );
                    }
                    else if( c >= '0' && c <= '9' )
                    {
                        //0 to 9
                        cRetVal = (char) ( c + 6 );
                    }
					
                    else if( c == ':' )
                    {
                        // '\033' is octal for 27, the slot of ':' in table 2.
                        cRetVal = '\033';
                    }
					
                    else if( c == '<' )
                    {
                        cRetVal = '\0';
                    }                    	                                        
                    
                    else if( c >= 'A' && c <= 'Z' )
                    {
                        //A to Z
                        cRetVal = (char) ( c - 64 );
                    }
                    
                    else
                    {
                        cRetVal = '@'; // value of invalid alphabet
                    }
                    break;
				default:
                    if( c >= 'a' && c <= 'z' )
                    {
                        //a to z
                        cRetVal = (char) ( c - 60 );
                    }
					
                    else if( c >= '0' && c <= '9' )
                    {
                        //0 to 9
                        cRetVal = (char) ( c - 48 ); // c - '0'
                    }                    	
					
                    else if( c == '>' )
                    {
                        cRetVal = '?';
                    }	
					
                    else if( c == ';' )
                    {
                        cRetVal = '$';
                    }
					
                    else if( c >= 'A' && c <= 'Z' )
                    {
                        //A to Z
                        cRetVal = (char) ( c - 55 );
                    }
					else
                    {
                        cRetVal = '@'; // value of invalid alphabet
                    }
                    break;				
            }
        }
        return cRetVal;
    }

	//decodes a character of the shuffled tables
    char decodeSpecialAlpha_2( char c, int tableSelector, int loop )
    {
        // Character-to-value lookup for the shuffled tables of encodeSpecialAlpha_2, with the same
        // fixed table at position 1 and the same convention of returning a number as a char; '\n'
        // here stands for 10 and '5' for 53.
        char cRetVal = '\0';
        int iArrindex = 0;

        if( loop == 1 )
        {
            if( c >= 'a' && c <= 'z' )
            {
                //a to z
                cRetVal = (char) ( c - 97 + 38 );
            }
            else if( c >= '0' && c <= '9' )
            {
                //0 to 9
                cRetVal = (char) ( c - 48 + 26 );
            }
            else if( c == '?' )
            {
                cRetVal = '$';
            }
            else if( c == '@' )
            {
                cRetVal = '%';
            }
            else if( c >= 'A' && c <= 'Z' )
            {
                //A to Z
                cRetVal = (char) ( c - 65 ); // C - 'A'
            }
            else
            {
                cRetVal = '@'; // value of invalid alphabet
            }
        }

        else
        {
            switch( tableSelector )
            {
                case 0:
                    if( c >= 'a' && c <= 'z' )
                    {
                        //a to z
                        cRetVal = (char) ( c - 97 + 11 );
                    }
                    else if( c >= '0' && c <= '9' )
                    {
                        //0 to 9
                        cRetVal = (char) ( c - 48 ); // c - '0'
                    }
                    else if( c == '+' )
                    {
                        cRetVal = '\n';
                    }
                    else if( c == '*' )
                    {
                        cRetVal = '?';
                    }
                    else if( c >= 'A' && c <= 'Z' )
                    {
                        //A to Z
                        cRetVal = (char) ( c - 65 + 38 );
                    }
					else
                    {
                        cRetVal = '@'; // value of invalid alphabet
                    }
                    break;
                case 1:
                    if( c >= 'a' && c <= 'z' )
                    {
                        //a to z
                        cRetVal = (char) ( c - 96 );
                    }
                    else if( c == '?' )
                    {
                        cRetVal = '\0';
                    }
					
                    else if( c >= '0' && c <= '9' )
                    {
                        //0 to 9
                        cRetVal = (char) ( c - 21 );
                    }                    	

                    
                    else if( c >= 'A' && c <= 'Z' )
                    {
                        //A to Z
                        cRetVal = (char) ( c - 28 );
                    }
                    else if( c == '@' )
                    {
                        cRetVal = '?';
                    }
					
                    else
                    {
                        cRetVal = '@'; // value of invalid alphabet
                    }
					
                    break;
				case 2:
                    if( c >= 'a' && c <= 'z' )
                    {
                        //a to z
                        cRetVal = (char) ( c - 70 );
                    }
                    else if( c >= '0' && c <= '9' )
                    {
                        //0 to 9
                        cRetVal = (char) ( c + 6 );
                    }
					
                    else if( c == ':' )
                    {
                        cRetVal = '5';
                    }
					
                    else if( c == '<' )
                    {
                        // '\032' is 26, the slot of '<' in shuffled table 2.
                        cRetVal = '\032';
                    }                    	                                        
                    
                    else if( c >= 'A' && c <= 'Z' )
                    {
                        //A to Z
                        cRetVal = (char) ( c - 65 ); // c - 'A'
                    }
                    
                    else
                    {
                        cRetVal = '@'; // value of invalid alphabet
                    }
                    break;
				default:
                    if( c >= 'a' && c <= 'z' )
                    {
                        //a to z
                        cRetVal = (char) ( c - 60 );
                    }
					
                    else if( c >= '0' && c <= '9' )
                    {
                        //0 to 9
                        cRetVal = (char) ( c - 47 );
                    }                    	
					
                    else if( c == '>' )
                    {
                        cRetVal = '?';
                    }	
					
                    else if( c == ';' )
                    {
                        // ';' is 0 in shuffled table 3, which is why the digits above decode as c
                        // - 47 and start at 1.
                        cRetVal = '\0';
                    }
					
                    else if( c >= 'A' && c <= 'Z' )
                    {
                        //A to Z
                        cRetVal = (char) ( c - 54 );
                    }
					else
                    {
                        cRetVal = '@'; // value of invalid alphabet
                    }
                    break;				
            }
        }
        return cRetVal;
    }

    /**
     * Encodes all 32 bits of l into six characters, lowest six bits first, using the table chosen
     * by noOfBitsToEncode at every position except 1. For example, 65 with table 0 becomes
     * "1B0000": 65 & 63 is 1, giving '1'; 65 >> 6 is 1, which the fixed table at position 1 turns
     * into 'B'; the remaining zeros give '0'.
     */
    String convertIntToMungeString( int l, int noOfBitsToEncode )
    {
        StringBuffer sb = new StringBuffer();
        int oldvalue = l;
        for( int i = 0; i < 5; ++i )
        {
            oldvalue = l;
            oldvalue = ( oldvalue & 63 );
            sb.append( encodeSpecialAlpha( oldvalue, noOfBitsToEncode, i ) );
            l = l >> 6;
        }
        oldvalue = l;
        oldvalue = ( oldvalue & 63 );
        // The sixth character holds bits 30 and 31 together with sign copies from the arithmetic
        // shift; passing 6 rather than 5 still keeps it off the position-1 table.
        sb.append( encodeSpecialAlpha( oldvalue, noOfBitsToEncode, 6 ) );

        return sb.toString();
    }

    //versions 4 to 6 use the shuffled tables
    String convertIntToMungeString( int l, int noOfBitsToEncode, int zsedebVersion )
    {
        // Same layout as the two-argument form; versions 4, 5 and 6 encode through the shuffled
        // tables and every other version through the standard ones. Position 1 comes out the same
        // either way because both encoders share the fixed table there.
        StringBuffer sb = new StringBuffer();
        int oldvalue = l;
        for( int i = 0; i < 5; ++i )
        {
            oldvalue = l;
            oldvalue = ( oldvalue & 63 );
            if( zsedebVersion == 4 ||
                 zsedebVersion == 5 ||
                 zsedebVersion == 6 )
                sb.append( encodeSpecialAlpha_2( oldvalue, noOfBitsToEncode, i ) );
            else
                sb.append( encodeSpecialAlpha( oldvalue, noOfBitsToEncode, i ) );
            l = l >> 6;
        }
        oldvalue = l;
        oldvalue = ( oldvalue & 63 );
        if( zsedebVersion == 4 || zsedebVersion == 5 ||
                zsedebVersion == 6 )
            sb.append( encodeSpecialAlpha_2( oldvalue, noOfBitsToEncode, 6 ) );
        else
            sb.append( encodeSpecialAlpha( oldvalue, noOfBitsToEncode, 6 ) );

        return sb.toString();
    }

    /**
     * Encodes the low 30 bits of nNo1 into five characters, the form read by
     * convertMungeStringToInt24. Bits 6 and 7 land in the position-1 character and choose the
     * table for the other four, so the decoder can recover the selector from that character alone.
     * For example, 0x1C0 gives selector 3 and a value of 7 at position 1.
     */
    String convertInt24ToMungeString( int nNo1, int zsedebVersion )
    {
		StringBuffer sb = new StringBuffer();

        int oldvalue = nNo1;
        oldvalue = ( oldvalue & 192 );
        oldvalue = oldvalue >> 6;
        int tableSelector = oldvalue;
        for( int i = 0; i < 5; ++i )
        {
            oldvalue = nNo1;
            oldvalue = ( oldvalue & 63 );
            if( zsedebVersion == 4 ||
                    zsedebVersion == 5 || zsedebVersion == 6 )
                sb.append( encodeSpecialAlpha_2( (char) oldvalue, tableSelector, i ) );
            else
                sb.append( encodeSpecialAlpha( (char) oldvalue, tableSelector, i ) );
            nNo1 = nNo1 >> 6;
        }
        return sb.toString();
    }

    /**
     * Decodes six characters back into an int: each decoded value is shifted by six times its
     * position and summed, with position 1 read through the fixed table, so "1B0000" with table 0
     * gives 1 + (1 << 6) = 65. Strings shorter than six characters give 0, and characters past the
     * sixth are ignored.
     */
    int convertMungeStringToInt( String mungedString, int noOfBitsToEncode )
    {
        if( mungedString.length() < 6 )
            return 0;

        int retLogNo = 0;
        int logNoBits = 0;

        for( int i = 5; i >= 0; i-- )
        {
            retLogNo += decodeSpecialAlpha( mungedString.charAt( i ), noOfBitsToEncode, i ) << ( i * 6 );
        }
        return retLogNo;
    }

    /**
     * Version-aware decode mirroring the three-argument encoder: versions 4, 5 and 6 read through
     * decodeSpecialAlpha_2, all others through decodeSpecialAlpha.
     */
    int convertMungeStringToInt( String mungedString, int noOfBitsToEncode, int zsedebVersion )
    {
        if( mungedString.length() < 6 )
            return 0;

        int retLogNo = 0;
        int logNoBits = 0;

        for( int i = 5; i >= 0; i-- )
        {
            if( zsedebVersion == 4 || zsedebVersion == 5 ||
                    zsedebVersion == 6 )
                retLogNo += decodeSpecialAlpha_2( mungedString.charAt( i ), noOfBitsToEncode, i ) << ( i * 6 );
            else
                retLogNo += decodeSpecialAlpha( mungedString.charAt( i ), noOfBitsToEncode, i ) << ( i * 6 );
        }

        return retLogNo;
    }

    //the character at index 1 also selects the table used for the other characters
    int convertMungeStringToInt24( String mungedString )
    {
        // Decodes the five-character group and returns 0 when given fewer than five characters.
        // The character at index 1 is decoded first through the fixed table and supplies bits 6 to
        // 11, and its low two bits become the selector for positions 0, 2, 3 and 4. Writing that
        // selector to mode is a side effect that the later decodes in decodeLicenseKey rely on.
        if( mungedString.length() < 5 )
            return 0;

        int retLogNo = 0;
        int logNoBits = 0;

        int twenty4Bits = 0;
        int encodedEchoIP = 0;
        char ch = mungedString.charAt( 1 );//Character at Index 1

        // Gives the same values as the fixed table at position 1: 'a' is 97 - 59 = 38 and '0' is
        // 48 - 22 = 26, while '@' and any other character fall to 37.
        if( ch >= 'a' && ch <= 'z' )
        {
            //a to z
            encodedEchoIP = ch - 59;
        }
        else if( ch >= '0' && ch <= '9' )
        {
            //0 to 9
            encodedEchoIP = ch - 22;
        }
        else if( ch >= 'A' && ch <= 'Z' )
        {
            //A to Z
            encodedEchoIP = ch - 65; // C - 'A'
        }
        else if( ch == '?' )
        {
            encodedEchoIP = 36;
        }
        else
        {
            encodedEchoIP = 37;
        }
        twenty4Bits = encodedEchoIP << 6;
        // For example, 'f' decodes to 43, contributes 43 << 6 = 2752, and sets mode to 43 & 3 = 3.
        mode = encodedEchoIP & 3;

        for( int i = 4; i >= 0; i-- )
        {
            // Index 1 was already added above, so the loop skips it; the remaining indexes never
            // equal 1, so decodeSpecialAlpha always uses the mode table here.
            if( i != 1 )
                twenty4Bits += ( decodeSpecialAlpha( mungedString.charAt( i ), mode, i ) << ( i * 6 ) );
        }
        return twenty4Bits;
    }

    /**
     * Version-aware form of the 24-bit decode with the same mode side effect; only positions 0, 2,
     * 3 and 4 change tables with the version, since position 1 is decoded inline.
     */
    int convertMungeStringToInt24( String mungedString, int zsedebVersion )
    {
        if( mungedString.length() < 5 )
            return 0;

        int retLogNo = 0;
        int logNoBits = 0;

        int twenty4Bits = 0;
        int tableSelector = 0;
        int encodedEchoIP = 0;
        char ch = mungedString.charAt( 1 );//Character at Index 1

        if( ch >= 'a' && ch <= 'z' )
        {
            //a to z
            encodedEchoIP = ch - 59;
        }
        else if( ch >= '0' && ch <= '9' )
        {
            //0 to 9
            encodedEchoIP = ch - 22;
        }
        else if( ch >= 'A' && ch <= 'Z' )
        {
            //A to Z
            encodedEchoIP = ch - 65; // C - 'A'
        }
        else if( ch == '?' )
        {
            encodedEchoIP = 36;
        }
        else
        {
            encodedEchoIP = 37;
        }
        twenty4Bits = encodedEchoIP << 6;
        mode = encodedEchoIP & 3;

        for( int i = 4; i >= 0; i-- )
        {
            if( i != 1 )
            {
                if( zsedebVersion == 4 ||
                        zsedebVersion == 5 ||
                        zsedebVersion == 6 )
                    twenty4Bits += ( decodeSpecialAlpha_2( mungedString.charAt( i ), mode, i ) << ( i * 6 ) );
                else
                    twenty4Bits += ( decodeSpecialAlpha( mungedString.charAt( i ), mode, i ) << ( i * 6 ) );
            }
        }

        return twenty4Bits;
    }

    /**
     * Interleaves two ints into a pair: the low 16 bits of ip go to the even bits of x1 and its
     * high 16 bits to the even bits of x2, while the bits of exp are moved onto the odd bits in
     * reversed order, its high half into x1 and its low half into x2. deMungeTwoInts reads the
     * pair back with x1 as its first argument.
     */
    Result mungeTwoInts( int ip, int exp )
    {
        int x1 = 0;
        int x2 = 0;
        int toBeShifted = 0;
        int shiftedBits = 1;
        int ExpShiftingRightCount = 32;
        int ExpShifting = 2;
        for( int i = 1; i <= 16; ++i )
        {
            //spread the low 16 bits of ip onto the even bits of x1
            toBeShifted = ip & ( shiftedBits << ( i - 1 ) );
            x1 += toBeShifted << ( i - 1 );

            //spread the high 16 bits of ip onto the even bits of x2
            toBeShifted = ip & ( shiftedBits << ( i + 15 ) );

            // i - 17 is always negative here, so bit i + 15 is shifted right by 17 - i and lands
            // at 2(i - 1); for bit 31 the arithmetic shift leaves 0xC0000000, which the sign flip
            // on the next line turns into 0x40000000, bit 30.
            toBeShifted = ( i - 17 < 0 ) ? ( ( toBeShifted ) >> ( 17 - i ) ) : ( ( toBeShifted ) << ( i - 17 ) );
            x2 += toBeShifted < 0 ? toBeShifted * ( -1 ) : toBeShifted;
        }

        int maxInt1 = 0;
        int maxInt2 = 0;
        int z = 0;
        int y = 0;
        maxInt1 |= 0x80000000;
        maxInt2 |= 0x8000;
        for( int j = 16; j > 0; --j )
        {
            // Shifting the sign bit right spreads ones downward, and negating that run leaves only
            // its lowest bit, so z selects bit 15 + j alone (0xE0000000 becomes 0x20000000 for j =
            // 14); for j = 16, negation leaves 0x80000000 as it is.
            z = maxInt1 >> ( 16 - j );
            z = z < 0 ? z * ( -1 ) : z;
            y = exp & z;
            // With step k = 16 - j the right shift is 30 - 3k, which turns bit 31 - k into bit 2k
            // + 1, so bit 29 lands at bit 5; after k = 10 the amount would go negative, and the
            // else branch shifts left by the same distance.
            if( ExpShifting <= ExpShiftingRightCount )
            {
                y >>= ( ExpShiftingRightCount - ExpShifting );
            }
            else
            {
                y <<= ( ExpShifting - ExpShiftingRightCount );
            }
            x1 += y;
            //-------------------------------------------------------------//
            y = exp & ( maxInt2 >> ( 16 - j ) );
            // Same pattern for the low half: the mask picks bit j - 1 of exp and the shift moves
            // it to bit 33 - 2j, so bit 15 goes to bit 1 and bit 0 to bit 31.
            if( ExpShifting <= j )
            {
                y >>= ( j - ExpShifting );
            }
            else
            {
                y <<= ( ExpShifting - j );
            }
            x2 += y;
            --ExpShiftingRightCount;
            ExpShifting += 2;
        }
        return new Result( x1, x2 );
    }

    /**
     * Rebuilds two ints from an interleaved pair. n1 takes its low 16 bits from the even bits of
     * mungedString and its high 16 from the even bits of IP. n2 takes its low 16 bits from the odd
     * bits of IP and its high 16 from the odd bits of mungedString. In decodeLicenseKey, n1 is the
     * address and n2 the packed days-and-features word.
     */
    Result deMungeTwoInts( int mungedString, int IP )
    {
        int x1 = 0;
        int x2 = 0;
        int toBeShifted = 0;
        int shiftedBits = 1;
        for( int i = 1; i <= 16; ++i )
        {
            toBeShifted = mungedString;
            // Even bit 2(i - 1) drops to bit i - 1; with mungedString equal to 4, only bit 2 is
            // set, and it lands at bit 1 of x1.
            toBeShifted = toBeShifted & ( shiftedBits << ( 2 * ( i - 1 ) ) );
            toBeShifted >>= ( i - 1 );
            x1 = x1 + toBeShifted;

            toBeShifted = IP & ( shiftedBits << ( 2 * ( i - 1 ) ) );
            // IP's even bit 2(i - 1) moves up to bit i + 15, so bit 30 (i = 16) becomes the sign
            // bit of x1.
            toBeShifted <<= ( 17 - i );
            x1 = x1 + toBeShifted;
        }

        int maxInt1 = 0;
        int z = 0;
        int y = 0;
        maxInt1 |= 0x80000000;
        int ExpShiftingRightCount = 1;
        int ExpShifting = 32;
        for( int j = 16; j > 0; --j )
        {
            // z isolates the odd bit 31 - 2k for k = 16 - j, using the same negation step as
            // mungeTwoInts: 0x80000000 >> 2 is 0xE0000000, and negated it is 0x20000000.
            z = maxInt1 >> 2 * ( 16 - j );
            z = z < 0 ? z * ( -1 ) : z;

            // Bit 31 gets a direct test because shifting the negative masked value right would
            // copy the sign into the high bits; in the IP half of n2 that bit is worth 1.
            if( j == 16 && ( maxInt1 == ( maxInt1 & IP ) ) )
            {
                y = 1;
            }
            else
            {
                y = IP & z;
                // The shift 31 - 3k moves bit 31 - 2k down to bit k, filling bits 0 to 15 of x2.
                y >>= ( 2 * j - ExpShiftingRightCount );
            }
            x2 += y;
//-------------------------------------------------------------//
            if( j == 16 && ( maxInt1 == ( maxInt1 & mungedString ) ) )
            {
                // 65536 is bit 16, the place of bit 31 of mungedString in n2.
                y = 65536;
            }
            else
            {
                y = mungedString & z;
                // The shift is 15 - 3k while k is below 6 and 3k - 15 after that, moving bit 31 -
                // 2k to bit 16 + k, so these bits fill bits 16 to 31.
                if( ExpShiftingRightCount < 7 )
                {
                    y >>= ( ExpShifting - ( 16 + ExpShiftingRightCount ) );
                }
                else
                {
                    y <<= ( ( 16 + ExpShiftingRightCount ) - ExpShifting );
                }
            }
            x2 += y;
            ++ExpShiftingRightCount;
            ExpShifting -= 2;
        }
        return new Result( x1, x2 );
    }

    /**
     * Turns the decoded component ints into ComponentInfo copies that carry instance counts. Field
     * j of int i belongs to component j + i times m_iMaxNoOfInstanceIDsInOneInt in the product's
     * catalogue, and fields are read from the highest position down. Components the catalogue does
     * not list get no entry, and an unknown product yields an empty list.
     */
    ArrayList extractProductComponentInstances( int productID, ArrayList combinedComponentsIntList )
    {
        ArrayList componentInfoList = new ArrayList();

        int componentInstanceInt = 0;
        int componentIndex;
        int k = 0;
        for( int i = 0; i < combinedComponentsIntList.size(); ++i )
        {
            componentInstanceInt = ( (Integer) ( combinedComponentsIntList.get( i ) ) ).intValue();

            for( int j = 0; j < InstanceInfo.m_iMaxNoOfInstanceIDsInOneInt; ++j )
            {
                componentIndex = j + ( i * InstanceInfo.m_iMaxNoOfInstanceIDsInOneInt );
                // Shifts the m_iMaxInstanceID mask to the field and the result back down, so field
                // j sits at bit (m_iMaxNoOfInstanceIDsInOneInt - 1 - j) * 3; j = 0 is the highest
                // field.
                int instIDNBifExtracted = ( componentInstanceInt & ( InstanceInfo.m_iMaxInstanceID << ( ( InstanceInfo.m_iMaxNoOfInstanceIDsInOneInt - ( 1 + j ) ) * 3 ) ) ) >> ( ( InstanceInfo.m_iMaxNoOfInstanceIDsInOneInt - ( 1 + j ) ) * 3 );
                int noOfInstances = InstanceInfo.getNoOfInstances( instIDNBifExtracted );

                ProductComponents productComponents = ProductComponents.getProductComponents( productID );
                // break leaves only the inner loop; later ints start at higher indexes, so with
                // the same catalogue they also break at their first field.
                if( productComponents == null || componentIndex > productComponents.getNoOfComponents() - 1 )
                    break;
                ComponentInfo existingComponentInfo = productComponents.getComponentInfo( componentIndex );
                // A new ComponentInfo is built from the catalogue entry's ID and name, so setting
                // the instance count does not touch the catalogue's own object.
                ComponentInfo componentInfo = new ComponentInfo( existingComponentInfo.getComponentID(), existingComponentInfo.getComponentName() );
                componentInfo.setNoOfInstances( noOfInstances );

                componentInfoList.add( componentInfo );
            }
        }
        return componentInfoList;
    }

    /**
     * Table selector 0 to 3 from the last 24-bit group decoded by this instance. Both
     * convertMungeStringToInt24 overloads write it, and decodeLicenseKey and
     * getCombinedProductComponentInstancesIntList read it; it is 0 until the first such decode.
     */
    private int mode;

}
