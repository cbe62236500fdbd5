package com.tallezo.client.dag;

/*
 * Dag representation for a Matrix. This object contains the metadata for a matrix and a reference to the underlying
 * matrix data.
 */
public class RtableDag extends HybridDag {
	// Constants for indexing into theFlags
	public static final int RTABLE_NUMDIMS_INDEX = 6;
	/**
	 * These indexes locate each field inside theFlags.
	 */
	public static final int RTABLE_RESERVED_INDEX = 5;
	public static final int RTABLE_READONLY_INDEX = 4;
	public static final int RTABLE_ORDER_INDEX = 3;
	public static final int RTABLE_STORAGE_INDEX = 2;
	public static final int RTABLE_SUBTYPE_INDEX = 1;
	public static final int RTABLE_DATATYPE_INDEX = 0;

	// Constants that define datatypes.
	public static final int RTABLE_DAG = 0;
	public static final int RTABLE_CXDAG = 1;
	public static final int RTABLE_INTEGER8 = 2;
	public static final int RTABLE_INTEGER16 = 3;
	public static final int RTABLE_INTEGER32 = 4;
	public static final int RTABLE_INTEGER64 = 5;
	public static final int RTABLE_FLOAT = 6;
	/**
	 * RTABLE_FLOAT64 shares the value 6 with RTABLE_FLOAT, so a switch cannot list both as
	 * separate cases.
	 */
	public static final int RTABLE_FLOAT64 = 6;
	public static final int RTABLE_COMPLEX = 7;
	public static final int RTABLE_FLOAT32 = 8;
	/**
	 * Number of distinct datatype codes, 0 through 8.
	 */
	public static final int RTABLE_NUM_DATATYPES = 9;
	// constants that define subtypes
	public static final int RTABLE_ARRAY = 0;
	public static final int RTABLE_MATRIX = 1;
	public static final int RTABLE_COLUMN = 2;
	public static final int RTABLE_ROW = 3;
	// constants that define storage mechanisms
	public static final int RTABLE_SPARSE = 0;
	public static final int RTABLE_EMPTY = 1;
	public static final int RTABLE_DIAG = 2;
	public static final int RTABLE_BAND = 3;
	public static final int RTABLE_RECT = 4;
	public static final int RTABLE_UPPTRI = 5;
	public static final int RTABLE_UPPTRIMINUS = 6;
	public static final int RTABLE_UPPTRIPLUS = 7;
	public static final int RTABLE_LOWTRI = 8;
	public static final int RTABLE_LOWTRIMINUS = 9;
	public static final int RTABLE_LOWTRIPLUS = 10;
	public static final int RTABLE_SCALAR = 11;
	// constants that define the two possible orders
	public static final int RTABLE_FORTRAN = 0;
	public static final int RTABLE_C = 1;

	// 0 - Data Type
	// 1 - Sub-Type ( array, matrix, column vector, row vector -- default == matrix
	// 2 - storage type ( sparse, empty, diag, band, rect, upptri, upptriminus, upptriplus, lowtri lowtriminus,
	// lowtriplus, -- default == rect
	// 3 - Order ( Fortran, C -- default == Fortran
	// 4 - Read-only flag ( 0 == read/write, 1 == read-only, -- default == read/write
	// 5 - reserved
	// 6 - Number of Dimensions
	protected int[] theFlags;

	/*
	 * 0 - number of elements, 2i+1 --> rangeStart value for the i-th dimension, 2i+2 --> rangeEnd value for the
	 * i-th dimension
	 */
	protected int[] theSizes;

	protected RtableData theTableData;

	protected Dag[] dataDags;

	public RtableDag() {
		// Type 38, created with no data or children; flags and sizes must be set before any getter
		// below is used.
		super(38, null, null);

	}

	/** Sets the Flags field of this DAG. */
	public void setFlags(int[] flags) {
		theFlags = flags;
	}

	/** Returns the Flags field of this DAG. */
	public int[] getFlags() {
		return theFlags;
	}

	/** Returns the Data Type of this object, stored as a flag */
	public int getDataType() {
		return theFlags[RTABLE_DATATYPE_INDEX];
	}

	/** Returns the type of this table ( array, matrix, column vector, row vector ), stored as a flag */
	public int getSubType() {
		return theFlags[RTABLE_SUBTYPE_INDEX];
	}

	/** Returns the storage mechanism ( sparse, empty, diag, band, rect, etc ), stored as a flag */
	public int getStorage() {
		return theFlags[RTABLE_STORAGE_INDEX];
	}

	/** Returns the memory layout of this RTable ( Fortran or C ), stored as a flag */
	public int getOrder() {
		return theFlags[RTABLE_ORDER_INDEX];
	}

	/** Returns whether or not this is a read-only object ( constant ), stored as a flag */
	public int getReadOnly() {
		return theFlags[RTABLE_READONLY_INDEX];
	}

	/** Returns the "reserved" flag field. */
	public int getReserved() {
		return theFlags[RTABLE_RESERVED_INDEX];
	}

	/** Returns the number of dimensions of this RTable, stored as a flag */
	public int getDimensionCount() {
		return theFlags[RTABLE_NUMDIMS_INDEX];
	}

	/**
	 * Returns if this flag represents a read only object ( constant )
	 * 
	 * @return true if this is a read only object, false otherwise.
	 */
	public boolean isReadOnly() {
		return (getReadOnly() == 1);
	}

	/**
	 * Returns if this flag represents a Fortran memory layout.
	 * 
	 * @return true if this is laid out in memory as Fortran ( as opposed to C ), false otherwise.
	 */
	public boolean isFortranOrder() {
		return (getOrder() == RTABLE_FORTRAN);
	}

	/** Sets the sizes of this DAG. */
	public void setSizes(int[] sizes) {
		theSizes = sizes;
	}

	/** Returns the sizes for this RTableDag. */
	public int[] getSizes() {
		return theSizes;
	}

	/** Returns the number of elements in the Rtable. */
	public int getElementCount() {
		return theSizes[0];
	}

	/**
	 * Returns the range start value for the given dimension. The actual size is computed by <b>(range end value) - (range
	 * start value) </b> for any dimension. For example, to compute the number of columns in a matrix, use
	 * getRangeUpperBound(1) - getRangeLowerBound(1).
	 * 
	 * @param index
	 *            the index. Should be between 0 and the dimension count
	 * @return the left ( range start ) value.
	 */
	public int getRangeLowerBound(int index) {
		// Dimension i's bounds follow the element count at 2i+1 and 2i+2; dimension 1 of a 2-D
		// rtable reads indexes 3 and 4.
		return theSizes[(index * 2) + 1];
	}

	/**
	 * Returns the range end value for the given dimension. The actual size is computed by <b>(range end value) - (range
	 * start value)</b> for any dimension. For example, to compute the number of columns in a matrix, use
	 * getRangeUpperBound(1) - getRangeLowerBound(1).
	 * 
	 * @param index
	 *            the index. Should be between 0 and the dimension count
	 * @return the right ( range end ) value.
	 */
	public int getRangeUpperBound(int index) {
		return theSizes[(index * 2) + 2];
	}

	private Dag getBandExpSeqDag() {
		// The band widths are reached through child 2, then its first child, then that child's
		// second child; the expression sequence found there holds the lower width, then the upper.
		return getChild(2).getChild(0).getChild(1);
	}

	/**
	 * Returns the lower bound of the bandwidth matrix.
	 * @return an int value
	 */
	public int getBandLowerBound() {
		return DagUtil.parseInt(getBandExpSeqDag().getChild(0));
	}

	/**
	 * Returns the upper bound of the bandwidth matrix.
	 * @return an int value
	 */
	public int getBandUpperBound() {
		return DagUtil.parseInt(getBandExpSeqDag().getChild(1));
	}

	/** Sets the RtableData object associated with this DAG. */
	public void setTableData(RtableData theTableData) {
		this.theTableData = theTableData;
	}

	/** Returns the RtableData object associated with this DAG. */
	public RtableData getTableData() {
		return theTableData;
	}

	/**
	 * Sets the DAG data associated with this DAG.
	 * @deprecated
	 */
	@Deprecated
	public void setDataDags(Dag[] dataDags) {
		this.dataDags = dataDags;
	}

	/**
	 * Returns the DAG data associated with this DAG.
	 * @deprecated
	 */
	@Deprecated
	public Dag[] getDataDags() {
		return this.dataDags;
	}

	public Dag copy() {
		RtableDag dag = new RtableDag();
		// This copy shares the flags, sizes, data dags, table data and children with the original,
		// so changing an array in one changes it in the other; clone() copies them instead.
		dag.theFlags = this.getFlags();
		dag.theSizes = this.getSizes();
		dag.dataDags = this.getDataDags();
		dag.setTableData(this.theTableData);
		dag.theData = this.theData;
		dag.theDags = this.theDags;
		return dag;
	}

	/** Returns a normalized version of this Dag object. */
	public Dag getNormalized() {
		// Computed on the first call and cached in normalized; later calls return the same object.
		if (normalized == null) {
			normalized = DagBuilder.normalize(this);
		}
		return normalized;
	}

	/** Tests the equality of this dag versus the passed in dag. */
	public boolean equals(Object obj) {
		// Handle reference equality
		if (this == obj) {
			return true;
		}
		boolean ret = false;

		// Handle null cases and class mismatch
		if (obj instanceof RtableDag) {
			RtableDag otherDag = (RtableDag) obj;
			if (theFlags.length != otherDag.theFlags.length) {
				return false;
			}
			for (int i = 0; i < theFlags.length; i++) {
				if (theFlags[i] != otherDag.theFlags[i]) {
					return false;
				}
			}
			if (theSizes.length != otherDag.theSizes.length) {
				return false;
			}
			for (int i = 0; i < theSizes.length; i++) {
				if (theSizes[i] != otherDag.theSizes[i]) {
					return false;
				}
			}
			// Data dags are compared unless both sides share one array; a null array equals only
			// a null array.
			if (dataDags != otherDag.dataDags) {
				if (dataDags == null || otherDag.dataDags == null || dataDags.length != otherDag.dataDags.length) {
					return false;
				}
				for (int i = 0; i < dataDags.length; i++) {
					if (!dataDags[i].equals(otherDag.dataDags[i])) {
						return false;
					}
				}
			}
			// Null table data equals only null table data.
			if (theTableData != otherDag.theTableData) {
				ret = theTableData != null && theTableData.equals(otherDag.theTableData);
			} else {
				ret = true;
			}
		}
		return ret;
	}

	/** Calculates the hashcode for this rtable dag. */
	public int computeHashCode() {
		int hashCode = super.computeHashCode();
		// theTableData must be non-null here.
		if (theTableData.getNamedArray() != null) {
			hashCode ^= this.theTableData.getNamedArray().hashCode();
		}
		return hashCode;
	}

	/**
	 * Disposes any held references to other objects, and computed information for this RtableDag.
	 */
	public void dispose() {
		// The table data reference is cleared before the superclass releases the rest.
		theTableData = null;
		super.dispose();
	}

	public String toString() {
		// Debug dump. Length is the child count, replaced by the string length when the data is a
		// non-empty string. Flags, sizes and table data must be non-null.
		StringBuffer myBuffer = new StringBuffer("*********************\n");
		myBuffer.append("Type: " + theType + " " + DagBuilder.CLASS_NAMES[theType] + "\n");
		int len = 1;
		int strLen = 0;
		if (theDags != null) {
			for (int i = 0; i < theDags.length; i++) {
				if (theDags[i] != null) {
					myBuffer.append(theDags[i].toString());
				}
			}
			len = theDags.length;
		}
		if (theData instanceof String) {
			myBuffer.append("Data: " + theData + "\n");
			strLen = ((String) theData).length();
		}
		if (strLen > 0) {
			len = strLen;
		}
		myBuffer.append("Length: " + len + "\n");
		for (int i = 0; i < theFlags.length; i++) {
			myBuffer.append("Flag # " + i + " is " + theFlags[i] + "\n");
		}
		for (int i = 0; i < theSizes.length; i++) {
			myBuffer.append("Sizes # " + i + " is " + theSizes[i] + "\n");
		}
		myBuffer.append(theTableData);
		myBuffer.append("\nArray Name is " + theTableData.getNamedArray());
		myBuffer.append("\n(");
		if (theData instanceof String && strLen > 0) {
			myBuffer.append("Leaf Node with Data)\n");
		} else if (len == 1) {
			myBuffer.append("Leaf Node -- no Children)\n");
		} else if (len > 1) {
			myBuffer.append("Branch Node)\n");
		} else if (theDags == null && theData == null) {
			myBuffer.append("Leaf Node -- no Children/no Data)\n");
		} else if (theData instanceof String && strLen == 0) {
			myBuffer.append("Leaf Node with no Data)\n");
		}
		myBuffer.append("End of: " + theType + " " + DagBuilder.CLASS_NAMES[theType] + "\n");
		myBuffer.append("*********************\n");
		return myBuffer.toString();
	}
	
	public Dag clone(){
		// Deep copy: flags, sizes, each data dag and the table data are duplicated. dataDags and
		// theTableData must be non-null.
		RtableDag clone=(RtableDag)super.clone();
		clone.theFlags=theFlags.clone();
		clone.theSizes=theSizes.clone();
		clone.dataDags=new Dag[dataDags.length];
		clone.theTableData=theTableData.clone();		
		
		for(int i=0; i<dataDags.length; i++){
			clone.dataDags[i]=dataDags[i].clone();
		}
		
		return clone;
	}

}
