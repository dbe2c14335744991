{"color":"e74c3c80","size":128}
