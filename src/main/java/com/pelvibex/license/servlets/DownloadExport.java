/*
 * Exports rows of the LIC_USER table as comma-separated text for the columns chosen in the
 * request. doPost joins the columList values into a select list, checks it against an identifier
 * pattern, and runs the query on a connection from the configured JNDI data source. It buffers a
 * header plus one quoted line per row, then streams the buffer back as an octet stream. A database
 * error is printed, and only what was buffered before it is sent.
 */
package com.pelvibex.license.servlets;

import com.pelvibex.license.beans.Configurations;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

public class DownloadExport extends HttpServlet {
    private Configurations cfg = null;
    /**
     * Looks up java:comp/env/ plus the configured data source name on every call and also stores
     * the configuration in the field.
     */
    public Connection getConnection() throws Exception{
         Context ctx = new InitialContext();
         cfg = Configurations.getInstance();
         DataSource ds = (DataSource) ctx.lookup(
                 "java:comp/env/" +cfg.getDataSourceName());
         return ds.getConnection();
     }
    public void doPost(HttpServletRequest request, HttpServletResponse response)
             throws ServletException, IOException {
                 // A missing parameter makes colList null, so the loop below throws
                 // NullPointerException.
                 String colList[] = request.getParameterValues("columList");
                 StringBuffer buff = new StringBuffer();
                 StringBuffer writeBuff = new StringBuffer();
                 int i =0;
                 int j=0;
                  for(i=0;i<colList.length;i++){
                                String nextcol = colList[i];
                                 buff.append(nextcol+",");
                                  // j ends as the number of selected columns and bounds the
                                  // per-row column loop.
                                  j++;
                       }
                 String columList = buff.toString();
                 StringBuffer outStr = null;
                 // Drops the trailing comma; values a and b give "a,b," and then "a,b".
                 columList = columList.substring(0,columList.lastIndexOf(","));
                 System.out.println("Export String" + columList);

                 ResultSet rs = null;
                 PreparedStatement stmt = null;
                 Connection con = null;
                 InputStream is = null;
                 try{
                     // column names cannot be bound as parameters, so only plain identifiers are accepted
                     if (!columList.matches("[\\w.]+(,[\\w.]+)*"))
                         throw new SQLException("Invalid column list");
                     // The pattern accepts word characters and dots separated by single commas,
                     // such as name,LIC_USER.email. Spaces, quotes or empty entries jump to the
                     // catch before the header is written, so the body is empty.
                     outStr = new StringBuffer(
                         "select " + columList  + "  from LIC_USER");
                     System.out.println("Query " + outStr);

                     con = getConnection();
                     stmt = con.prepareStatement(outStr.toString());
                     rs = null;
                     // The header repeats the column list and ends in CRLF, while each row line
                     // ends in a bare newline.
                     writeBuff.append(columList + "\r\n");
                     rs = stmt.executeQuery();
                     while(rs.next()){
                               // Each value is wrapped in double quotes, and string concatenation
                               // writes a SQL NULL as the text null.
                               writeBuff.append("\"" +rs.getString(1)+"\"");
                                for(i=2;i<=j;i++){
                                     writeBuff.append(",\"" + rs.getString(i) + "\"");
                                      }
                                writeBuff.append("\n");                       

                               }
                                if(rs != null)
                                rs.close();
                                if(stmt != null)
                                stmt.close();
                                if(con != null)
                                con.close();
                        }catch( Exception sqlEx) {
                                sqlEx.printStackTrace();
                          }
                  String pathinfo = request.getPathInfo();
                  ServletOutputStream out = response.getOutputStream();
                  response.setContentType("application/octet-stream");
                  is = new StringBufferInputStream(writeBuff.toString());
                  byte[] buffer = new byte[4096];
                  int len;
                  while((len = is.read(buffer,0 ,buffer.length)) != -1)
                                     out.write(buffer, 0, len);

                          out.flush();
                          out.close();

            }



                           }
