/*
 * Holds one decoded member-table row: a principal ID plus arrays of child and parent IDs, either
 * of which may be null when empty. hasChild and hasParent search linearly and return the one-based
 * position of the match, or 0 when it is absent or the array is null; MemberInfoTable uses that
 * result before adding or removing a link.
 */
package pelvibex.jms.realm.principal.def;

class PrincipalInfo
{
    private int id;
    private int[] children;
    private int[] parents;

    PrincipalInfo(){}

    PrincipalInfo(int id,int[] children,int[] parents)
    {
        this.id = id;
        this.children = children;
        this.parents = parents;
    }

    public String toString()
    {
        final StringBuffer sb = new StringBuffer();

        sb.append(" [");

        sb.append(" ID : ");
        sb.append(id);
        sb.append(" ,");

        sb.append(" CHILDREN : ");
        if(children!=null)
        {
            for(int i=0;i<children.length;i++)
            {
                sb.append(children[i]);
                sb.append(" ,");
            }
        }
        else
            sb.append("none, ");

        sb.append(" FATHERS : ");

        if(parents!=null)
        {
            for(int i=0;i<parents.length;i++)
            {
                sb.append(parents[i]);
                sb.append(" ,");
            }
        }
        else
            sb.append("none ");

        sb.append(" ]");
        return sb.toString();
    }

    int getID(){return id;}

    int[] getChildren(){return children;}

    int[] getParents(){return parents;}

    void setID(int id){this.id = id;}

    void setChildren(int[] children){this.children=children;}

    void setParents(int[] parents){this.parents = parents;}

    int hasParent(int parentID)
    {
        if(parents == null) return 0;

        int i = 0;
        for(i=0;i<parents.length;i++)
        {
            if(parents[i] == parentID)
                return i+1;
        }
        return 0;
    }

    int hasChild(int childID)
    {
        if(children==null)return 0;
        int i = 0;
        for(i=0;i<children.length;i++)
        {
            if(children[i]==childID)
                return i+1;
        }
        return 0;
    }
}
